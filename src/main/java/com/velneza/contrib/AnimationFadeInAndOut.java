/*
 * One shared instance, reached through getInstance, forwards an enter and an exit animation
 * resource to the given activity and keeps no state of its own.
 */
package com.velneza.contrib;

import android.app.Activity;

/**
 * Applies the transition for the activity start that came just before the call.
 */
public class AnimationFadeInAndOut {
	private static final AnimationFadeInAndOut INSTANCE = new AnimationFadeInAndOut();

	public static AnimationFadeInAndOut getInstance() {
		return INSTANCE;
	}

	public void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
