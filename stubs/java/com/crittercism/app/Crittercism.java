package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash-reporting SDK, which is not served: it reports nothing.
 */
public final class Crittercism {
	private Crittercism() {
	}

	public static void init(Context context, String appId) {
	}
}
