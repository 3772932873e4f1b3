/*
 * Supplies three tutorial pages to a FragmentPagerAdapter: position 0 gets TutorialPage0, position
 * 1 gets TutorialPage1 and position 2 gets TutorialPage4. Each page is created with the context
 * and pager passed to the constructor.
 */
package com.velneza.valentinesdaycountdown2013.activities.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.DirectionalViewPager;

public class TutorialPagerAdapter extends FragmentPagerAdapter {
	private Context _context;
	private DirectionalViewPager _pager;
  public TutorialPagerAdapter(Context context, FragmentManager fm, DirectionalViewPager pager) {
    super(fm);
    _context = context;
    _pager = pager;
  }
  @Override
  public Fragment getItem(int position) {
    // Any position other than 0–2 returns this empty Fragment.
    Fragment fragment = new Fragment();
    
    switch (position) {
      case 0:
        fragment = TutorialPage0.newInstance(_context, _pager);
        break;
      case 1:
        fragment = TutorialPage1.newInstance(_context, _pager);
        break;
      case 2:
        // Position 2 is the last page the adapter serves, so TutorialPage4's finishing buttons end
        // the tutorial after two advances.
        fragment = TutorialPage4.newInstance(_context, _pager);
        break;
    }
    return fragment;
  }
  @Override
  public int getCount() {
    // Raising this count needs a matching case in getItem, or the extra positions show an empty
    // Fragment.
    return 3;
  }
}
