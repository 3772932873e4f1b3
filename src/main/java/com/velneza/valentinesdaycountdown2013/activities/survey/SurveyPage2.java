/*
 * Shows the last survey page, an age-range choice among four buttons. A click highlights that
 * button, stores its range constant through Global.setSurveyAge, marks the survey done with
 * COMPLETED and finishes the hosting activity, so this page never moves the pager. On view
 * creation, a stored age matching one of the four constants is highlighted. Unlike the other
 * survey pages, highlighting here writes nothing.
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

public class SurveyPage2 extends Fragment {
	/**
	 * Age values stored through Global.setSurveyAge; the restore chain in onCreateView compares
	 * against these exact strings.
	 */
	public static final String UNDER_18 = "U17";
	public static final String BETWEEN_1825 = "18-25";
	public static final String BETWEEN_2639 = "26-39";
	public static final String OVER_40 = "40+";
	/**
	 * Value passed to Global.setSurveyCompleted whenever any age is chosen.
	 */
	public static final String COMPLETED = "1";
	
	private Button mU18Btn;
	private Button m1825Btn;
	private Button m2639Btn;
	private Button mO40Btn;
	private DirectionalViewPager mPager;
	private Context mContext;

	  /**
	   * Each page keeps the pager and context it is given here; onCreateView sets them again.
	   */
	  public static Fragment newInstance(Context context, DirectionalViewPager pager) {
		    SurveyPage2 f = new SurveyPage2();
		    f.mPager = pager;
		    f.mContext = context;
		    
		    return f;
		  }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.survey_fragment_2, null);
	  // A page the fragment manager rebuilt (after rotation or process death) was not made by
	  // newInstance: it takes the pager it is shown in and the app's context.
	  mPager = (DirectionalViewPager) container;
	  mContext = getActivity().getApplicationContext();
	  
		mU18Btn = (Button) v.findViewById(R.id.under18Btn);
		mU18Btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected(mU18Btn);
				// Each listener does its own storing, because buttonSelected here only changes
				// backgrounds.
				Global.setSurveyAge(mContext, UNDER_18);
				
				// Ends the survey: once this returns, the hosting activity is finishing, so the
				// click leaves the survey screen.
				surveyCompleted();
			}
		});
		m1825Btn = (Button) v.findViewById(R.id.between1825Btn);
		m1825Btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected(m1825Btn);
				Global.setSurveyAge(mContext, BETWEEN_1825);
				
				surveyCompleted();
			}
		});
		m2639Btn = (Button) v.findViewById(R.id.between2639Btn);
		m2639Btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected(m2639Btn);
				Global.setSurveyAge(mContext, BETWEEN_2639);
				
				surveyCompleted();
			}
		});
		mO40Btn = (Button) v.findViewById(R.id.over40Btn);
		mO40Btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected(mO40Btn);
				Global.setSurveyAge(mContext, OVER_40);
				
				surveyCompleted();
			}
		});
		
		
		String presetAge = Global.getSurveyAge(mContext);
		// Restoring only highlights; it neither stores the age again nor completes the survey.
		if(presetAge != ""){
			if(presetAge.equals(UNDER_18)){
				buttonSelected(mU18Btn);
			}else if(presetAge.equals(BETWEEN_1825)){
				buttonSelected(m1825Btn);
			}else if(presetAge.equals(BETWEEN_2639)){
				buttonSelected(m2639Btn);
			}else if(presetAge.equals(OVER_40)){
				buttonSelected(mO40Btn);
			}
		}

	  return v;
	 }
	 
	 /**
	  * Every age listener calls this after storing the age; it writes COMPLETED first and then
	  * finishes the activity returned by getActivity().
	  */
	 private void surveyCompleted(){
		 Global.setSurveyCompleted(mContext, COMPLETED);
		 getActivity().finish();
	 }
	 
	 /**
	  * All four buttons are reset to age_btn_off before the chosen one is set on, so exactly one
	  * appears selected, whatever was lit before.
	  */
	 private void buttonSelected(Button btn){
		 mU18Btn.setBackgroundResource(R.drawable.age_btn_off);
		 m1825Btn.setBackgroundResource(R.drawable.age_btn_off);
		 m2639Btn.setBackgroundResource(R.drawable.age_btn_off);
		 mO40Btn.setBackgroundResource(R.drawable.age_btn_off);
		 btn.setBackgroundResource(R.drawable.age_btn_on);
	 }

	/**
	 * Index of the page i steps away from the one the pager currently shows.
	 */
	private int getItem(int i) {
		return mPager.getCurrentItem() + i;
	}
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);

	 }
}
