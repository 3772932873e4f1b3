/*
 * onCreate stores the running Application in a static field that context() reads.
 */
package com.velneza.valentinesdaycountdown2013;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps itself so that code without a screen at hand (MusicPlayer) can reach the
 * application context.
 */
public class MSApp extends Application {
	private static MSApp sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context context() {
		// sInstance is null until onCreate has run, so a call before then throws
		// NullPointerException.
		return sInstance.getApplicationContext();
	}
}
