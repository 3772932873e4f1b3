package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy ad SDK, which is not served: it connects to nothing.
 */
public final class TapjoyConnect {
	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}
}
