/*
 * Shows the first tutorial page, built around a heart view. Tapping the heart advances the shared
 * pager by one page. Each time the fragment resumes, it calls setTodayHeart on that view, so the
 * heart is refreshed whenever the page becomes active again.
 */
package com.velneza.valentinesdaycountdown2013.activities.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.utils.HeartImageView;

public class TutorialPage0 extends Fragment {
	/**
	 * Set in onCreateView and read in onResume; this relies on the view being created before the
	 * fragment resumes.
	 */
	private HeartImageView mHeartBtn15;
	
	private DirectionalViewPager mPager;
	private Context mContext;
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
		    TutorialPage0 f = new TutorialPage0();
		    f.mPager = pager;
		    f.mContext = context;
		    return f;
		  }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.tutorial_fragment_0, null);
	  // A page the fragment manager rebuilt (after rotation or process death) was not made by
	  // newInstance: it takes the pager it is shown in and the app's context.
	  mPager = (DirectionalViewPager) container;
	  mContext = getActivity().getApplicationContext();
	  
	  mHeartBtn15 = (HeartImageView) v.findViewById(R.id.heartBtn15);
	  mHeartBtn15.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(getItem(+1));
		}
	  });
	  
	  return v;
	 }
	 
	 @Override
	 public void onResume(){
		 super.onResume();
		 
		 // Runs on every resume, not only the first, so the heart is updated after the user
		 // returns to the page.
		 mHeartBtn15.setTodayHeart();
	 }

	/**
	 * Target index relative to the page now shown, e.g. 0 plus 1 gives 1.
	 */
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	 }
}
