package com.velneza.valentinesdaycountdown2013.activities.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velneza.valentinesdaycountdown2013.R;

/**
 * Tutorial page whose single button moves the pager one page forward.
 */
public final class TutorialPage1 extends Fragment {
	private Button mButton;
	
	private DirectionalViewPager mPager;
	private Context mContext;
	
	  /**
	   * Each page keeps the pager and context it is given here; onCreateView sets them again.
	   */
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
	    TutorialPage1 f = new TutorialPage1();
	    f.mPager = pager;
	    f.mContext = context;
	    return f;
	  }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.tutorial_fragment_1, null);
		 // A page the fragment manager rebuilt (after rotation or process death) was not made by
		 // newInstance: it takes the pager it is shown in and the app's context.
		 mPager = (DirectionalViewPager) container;
		 mContext = getActivity().getApplicationContext();
	  
		mButton = (Button) v.findViewById(R.id.buttonget);
		mButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				 mPager.setCurrentItem(getItem(+1));
			}
		});
		
		return v;
	 }
	 
	/**
	 * E.g. page 1 with +1 gives 2. The tutorial adapter has three pages, so index 2 is the last.
	 */
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	 }
}
