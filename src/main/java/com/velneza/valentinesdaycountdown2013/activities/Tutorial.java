/*
 * Shows the tutorial as pages in a DirectionalViewPager, whose TutorialPagerAdapter builds them
 * through the support fragment manager. The lifecycle methods only add debug logs around the base
 * class behaviour, so analytics and music handling come from RootFragmentActivity.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.velneza.contrib.Utils;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.activities.tutorial.TutorialPagerAdapter;

public class Tutorial extends RootFragmentActivity implements View.OnClickListener {
	private static final String TAG = "Tutorial";

	private ScrollView scrollView;
	private float mScreenWidth;
	private float mScreenHeight;
	private DirectionalViewPager pager;

	private ViewGroup contentView;

	protected boolean infoEnabled() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial);

		pager = (DirectionalViewPager) findViewById(R.id.pager);

		// The adapter receives the application context rather than the activity, along with the
		// pager it serves.
		pager.setAdapter(new TutorialPagerAdapter(getApplicationContext(), getSupportFragmentManager(), pager));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public String TAG() {
		// RootFragmentActivity uses this to name analytics events, such as "Loading page
		// Tutorial".
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();

		Utils.DLog.i(TAG, "onPause called");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Utils.DLog.i(TAG, "onResume called");
	}

	@Override
	public void onDestroy() {
		// Logged before super.onDestroy, which unregisters from Global.
		Utils.DLog.i(TAG, "onDestroy called");
		super.onDestroy();
	}

}
