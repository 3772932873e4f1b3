/*
 * Inflates the survey layout and gives its pager an adapter built from the application context,
 * the support fragment manager and the pager itself; TAG() hands the screen's name to
 * RootFragmentActivity.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;

import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.activities.survey.SurveyPagerAdapter;

/**
 * Survey screen; its pages (gender, status, age) come from a SurveyPagerAdapter in a
 * DirectionalViewPager.
 */
public class Survey extends RootFragmentActivity {
	private static final String TAG = "Survey";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey);

		DirectionalViewPager pager = (DirectionalViewPager) findViewById(R.id.pager);
		// The pager must be looked up after setContentView, or findViewById returns null.
		pager.setAdapter(new SurveyPagerAdapter(getApplicationContext(), getSupportFragmentManager(), pager));
	}

	@Override
	public String TAG() {
		return TAG;
	}
}
