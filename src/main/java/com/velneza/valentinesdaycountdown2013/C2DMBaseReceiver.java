/*
 * A receiver calls runIntentInService, which takes a shared partial wake lock, copies the intent
 * and starts this service with it; onHandleIntent, run on the service's worker thread, only
 * releases the lock again. The lock is created once under the class lock and reused after that.
 */
package com.velneza.valentinesdaycountdown2013;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Service that C2DMBroadcastReceiver hands each C2DM broadcast to. The receiver keeps the device
 * awake with a partial wake lock until this service has taken the intent.
 */
public class C2DMBaseReceiver extends IntentService {
	private static final String TAG = "C2DMBaseReceiver";

	private static PowerManager.WakeLock sWakeLock;

	public C2DMBaseReceiver() {
		super(TAG);
	}

	public static void runIntentInService(Context context, Intent intent) {
		synchronized (C2DMBaseReceiver.class) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			}
		}
		// Acquired before startService, so the device stays awake until the service has run
		// onHandleIntent.
		sWakeLock.acquire();
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, C2DMBaseReceiver.class.getName());
		context.startService(serviceIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		synchronized (C2DMBaseReceiver.class) {
			if (sWakeLock != null && sWakeLock.isHeld()) {
				sWakeLock.release();
			}
		}
	}
}
