package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the DirectionalViewPager library, which is not served: the app only pages
 * horizontally, which support-v4's ViewPager does itself.
 */
public class DirectionalViewPager extends ViewPager {
	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
