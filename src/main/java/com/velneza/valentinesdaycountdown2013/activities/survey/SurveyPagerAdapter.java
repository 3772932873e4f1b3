/*
 * Supplies the three survey pages to a FragmentPagerAdapter. Positions 0, 1 and 2 get SurveyPage0,
 * SurveyPage1 and SurveyPage2, each created with the context and pager passed to the constructor.
 */
package com.velneza.valentinesdaycountdown2013.activities.survey;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.DirectionalViewPager;

public class SurveyPagerAdapter extends FragmentPagerAdapter {
	private Context _context;
	private DirectionalViewPager _pager;
	
  public SurveyPagerAdapter(Context context, FragmentManager fm, DirectionalViewPager pager) {
    super(fm);
    _context = context;
    _pager = pager;
  }
  
  @Override
  public Fragment getItem(int position) {
    // A plain empty Fragment is returned for any position outside 0–2; with getCount() at 3, the
    // pager asks only for 0 to 2.
    Fragment fragment = new Fragment();
    switch (position) {
    case 0:
      fragment = SurveyPage0.newInstance(_context, _pager);
      break;
    case 1:
      fragment = SurveyPage1.newInstance(_context, _pager);
      break;
    case 2:
      fragment = SurveyPage2.newInstance(_context, _pager);
      break;
    }
    return fragment;
  }
  
  @Override
  public int getCount() {
    // Must match the number of cases in getItem; a higher count would serve empty fragments.
    return 3;
  }
}
