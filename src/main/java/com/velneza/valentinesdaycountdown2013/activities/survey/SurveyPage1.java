/*
 * Shows the second survey page, a single/taken relationship-status choice. Either button stores
 * its value through Global.setSurveyStatus and then advances the shared pager by one. On view
 * creation, a stored value equal to SINGLE or TAKEN is highlighted without moving the pager.
 * Highlighting flips the on/off drawables of both buttons at once.
 */
package com.velneza.valentinesdaycountdown2013.activities.survey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velneza.valentinesdaycountdown2013.Global;
import com.velneza.valentinesdaycountdown2013.R;

public class SurveyPage1 extends Fragment {
	/**
	 * Stored status values; restoring in onCreateView compares against these exact strings, and
	 * any other value highlights neither button.
	 */
	public static final String SINGLE = "Single";
	public static final String TAKEN = "Taken";
	
	private Button mSingleBtn;
	private Button mTakenBtn;
	private DirectionalViewPager mPager;
	private Context mContext;
	
	  /**
	   * Each page keeps the pager and context it is given here; onCreateView sets them again.
	   */
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
		    SurveyPage1 f = new SurveyPage1();
		    f.mPager = pager;
		    f.mContext = context;

		    return f;
		  }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.survey_fragment_1, null);
	  // A page the fragment manager rebuilt (after rotation or process death) was not made by
	  // newInstance: it takes the pager it is shown in and the app's context.
	  mPager = (DirectionalViewPager) container;
	  mContext = getActivity().getApplicationContext();
	  
		mSingleBtn = (Button) v.findViewById(R.id.singleBtn);
		mSingleBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected(mSingleBtn);
				 // The choice is stored before the pager moves to the current index plus one, e.g.
				 // 1 to 2.
				 mPager.setCurrentItem(getItem(+1));
			}
		});
		mTakenBtn = (Button) v.findViewById(R.id.takenBtn);
		mTakenBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected(mTakenBtn);
				 mPager.setCurrentItem(getItem(+1));
			}
		});
		
		// Highlighting a restored value calls buttonSelected, which stores the same status again.
		String presetStatus = Global.getSurveyStatus(mContext);
		if(presetStatus != ""){
			if(presetStatus.equals(SINGLE)){
				buttonSelected(mSingleBtn);
			}else if(presetStatus.equals(TAKEN)){
				buttonSelected(mTakenBtn);
			}
		}

	  return v;
	 }
	 
	 /**
	  * Anything that is not mSingleBtn is treated as the taken choice; both buttons get a
	  * background on each call, so exactly one looks selected.
	  */
	 private void buttonSelected(Button btn){
		 if(btn == mSingleBtn){
			 mSingleBtn.setBackgroundResource(R.drawable.single_on);
			 mTakenBtn.setBackgroundResource(R.drawable.taken_off);
			 
			 Global.setSurveyStatus(mContext, SINGLE);

		 }else{
			 mSingleBtn.setBackgroundResource(R.drawable.single_off);
			 mTakenBtn.setBackgroundResource(R.drawable.taken_on);
			 
			Global.setSurveyStatus(mContext, TAKEN);

		 }
	 }

	/**
	 * The result is relative to the page the pager currently shows.
	 */
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);

	 }
}
