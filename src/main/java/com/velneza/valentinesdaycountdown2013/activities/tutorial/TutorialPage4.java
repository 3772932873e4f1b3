/*
 * Shows the final tutorial page, where either of its two buttons ends the tutorial. Each click
 * first starts the Survey activity if the default shared preferences do not yet hold hasSeenSurvey
 * as true, then records that flag, then finishes the hosting activity. The survey is therefore
 * launched at most once per preferences store, however many times the tutorial is finished.
 */
package com.velneza.valentinesdaycountdown2013.activities.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.activities.Survey;

public class TutorialPage4 extends Fragment {
	private Button mButton;
    private Button mGetAppButton;
	
	private DirectionalViewPager mPager;
	private Context mContext;
	
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
		    TutorialPage4 f = new TutorialPage4();
		    f.mPager = pager;
		    f.mContext = context;
		    
		    return f;
		  }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.tutorial_fragment_4, null);
		 // A page the fragment manager rebuilt (after rotation or process death) was not made by
		 // newInstance: it takes the pager it is shown in and the app's context.
		 mPager = (DirectionalViewPager) container;
		 mContext = getActivity().getApplicationContext();
	  
		 	mButton = (Button) v.findViewById(R.id.menuBtn);
			mButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The survey start is requested before finish(), so the new activity is
					// launched from this one before it closes.
					maybeShowSurvey();
					getActivity().finish();
				}
			});
			
			
			// This button behaves the same as the menu button: possibly start the survey, then
			// finish.
			mGetAppButton = (Button) v.findViewById(R.id.buttonget);
			mGetAppButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					maybeShowSurvey();
					getActivity().finish();
				}
			});
			
			return v;
	 }
	 
	 private void maybeShowSurvey(){
		 // A missing key reads as false, so the first run shows the survey.
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		    String hasSeenSurveyKey = "hasSeenSurvey";
		    boolean hasSeenSurvey = false;
		    
		    hasSeenSurvey = prefs.getBoolean(hasSeenSurveyKey, false);
		    // Only the first call per preferences store enters this branch; commit() writes the
		    // flag synchronously, so a later click already reads true.
		    if (!hasSeenSurvey) {
		      // Start the survey screen
		      startActivity(new Intent(mContext, Survey.class));
		  
		      // Mark it as seen
		      prefs.edit().putBoolean(hasSeenSurveyKey, true).commit();
		    }
	 }
	 
	/**
	 * Index of the page i steps from the one the pager currently shows.
	 */
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	 }
}
