/*
 * Shows the first survey page, a two-button gender choice. A click on either button records the
 * choice through Global.setSurveyGender and moves the shared pager forward one page. When the view
 * is built, a stored value equal to MALE or FEMALE is shown as selected without advancing. The
 * selected look comes from swapping on/off background drawables on both buttons together.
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

public class SurveyPage0 extends Fragment {
	/**
	 * Stored values; the restore branch in onCreateView matches only these exact strings, so any
	 * other stored value leaves both buttons with their layout backgrounds.
	 */
	public static final String MALE = "Male";
	public static final String FEMALE = "Female";
	private Button mManBtn;
	private Button mFemaleBtn;
	
	private DirectionalViewPager mPager;
	private Context mContext;
	  /**
	   * Each page keeps the pager and context it is given here; onCreateView sets them again.
	   */
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
		    SurveyPage0 f = new SurveyPage0();
		    f.mPager = pager;
		    f.mContext = context;

		    return f;
		  }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.survey_fragment_0, null);
		// A page the fragment manager rebuilt (after rotation or process death) was not made by
		// newInstance: it takes the pager it is shown in and the app's context.
		mPager = (DirectionalViewPager) container;
		mContext = getActivity().getApplicationContext();
		    
		    mManBtn = (Button) v.findViewById(R.id.manBtn);
			mManBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonSelected(mManBtn);
					 // Select first, then advance: the pager moves to the current index plus one,
					 // e.g. from 0 to 1.
					 mPager.setCurrentItem(getItem(+1));
				}
			});
			mFemaleBtn = (Button) v.findViewById(R.id.femaleBtn);
			mFemaleBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonSelected(mFemaleBtn);
					mPager.setCurrentItem(getItem(+1));
				}
			});

			
			// Restoring goes through buttonSelected, which also writes the same value back through
			// Global.
			String presetGender = Global.getSurveyGender(mContext);
			if(presetGender != ""){
				if(presetGender.equals(MALE)){
					buttonSelected(mManBtn);
				}else if(presetGender.equals(FEMALE)){
					buttonSelected(mFemaleBtn);
				}
			}

			return v;
	 }
	 
	 /**
	  * Any button other than mManBtn counts as the female choice; both backgrounds are set on
	  * every call, so exactly one shows as on.
	  */
	 private void buttonSelected(Button btn){
		 if(btn == mManBtn){
			 mManBtn.setBackgroundResource(R.drawable.male_on);
			 mFemaleBtn.setBackgroundResource(R.drawable.female_off);
			 
			 Global.setSurveyGender(mContext, MALE);
		 }else{
			 mManBtn.setBackgroundResource(R.drawable.male_off);
			 mFemaleBtn.setBackgroundResource(R.drawable.female_on);

			 Global.setSurveyGender(mContext, FEMALE);
		 }
	 }
	

	/**
	 * The offset is taken from the page the pager shows now, not from this fragment's own
	 * position.
	 */
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);

	 }
}
