package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost ad SDK, which is not served: no session is opened and no ad is ever
 * shown, so it never takes the back key.
 */
public final class Chartboost {
	private static final Chartboost INSTANCE = new Chartboost();

	private Chartboost() {
	}

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/** No ad is showing, so the back key is left to the activity. */
	public boolean onBackPressed() {
		return false;
	}
}
