package com.apsalar.sdk;

/**
 * Stand-in for the Apsalar analytics SDK, which is not served: events are dropped.
 */
public final class Apsalar {
	private Apsalar() {
	}

	public static void event(String name, Object... args) {
	}
}
