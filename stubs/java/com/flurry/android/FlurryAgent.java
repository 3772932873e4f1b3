package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which is not served: it takes the calls the app makes and
 * sends nothing anywhere.
 */
public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onPageView() {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}
