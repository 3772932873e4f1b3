/*
 * Shows a tutorial page whose button background is an animation that starts as soon as the view is
 * built. Tapping the button moves the pager forward one page. The pager and context are kept in
 * static fields set by newInstance, so every instance uses whatever the latest newInstance call
 * passed in.
 */
package com.velneza.valentinesdaycountdown2013.activities.tutorial;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velneza.valentinesdaycountdown2013.R;

public class TutorialPage2 extends Fragment {
	private Button mButton;
	private AnimationDrawable mThermometerAnim;
	
	/**
	 * Static and shared across all instances; onCreateView does not set it, so clicks use the
	 * pager from the latest newInstance call.
	 */
	private static DirectionalViewPager mPager;
	private static Context mContext;
	
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
		    TutorialPage2 f = new TutorialPage2();
		    mPager = pager;
		    mContext = context;
		    
		    return f;
		  }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.tutorial_fragment_2, null);
	  
		mButton = (Button) v.findViewById(R.id.lovemeterBtn);
		// The cast needs the button's layout background to be an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		mThermometerAnim = (AnimationDrawable) mButton.getBackground();
		// Started on every view creation, so the animation restarts whenever the page's view is
		// rebuilt.
		mThermometerAnim.start();

		mButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				 mPager.setCurrentItem(getItem(+1));
			}
		});
		
		return v;
	 }
	 
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	 }
}
