/*
 * Test helper called at the start of every test: start resets StandInServer, gives the device a
 * fresh ANDROID_ID, permissions and a fixed media length, and clears the process-wide music and
 * sound state. The other helpers read the server's records for this device, cut the network, mark
 * the tutorial as seen, wait for background work and check whether a view is present.
 */
package com.velneza.valentinesdaycountdown2013;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.velneza.standin.StandInServer;
import com.velneza.valentinesdaycountdown2013.utils.MusicPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in a run: what a device gives the app, and the clock. */
public final class Device {
	/** Each run is a new device, so reports still in flight from an earlier run are told apart. */
	public static String androidId;

	private Device() {
	}

	/** A fresh device with network, media, ANDROID_ID and the manifest's permissions. */
	public static Application start() throws Exception {
		StandInServer.start();
		// Otherwise records left by an earlier test would be counted by records().
		StandInServer.records().clear();
		androidId = "device-" + System.nanoTime();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
		// Every media source reports a 1000 ms duration, which the music tests count on to reach
		// the end of a track.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// MusicPlayer is one object for the whole process; a new device starts it afresh.
		MusicPlayer.self.mCount = 0;
		MusicPlayer.self.mMediaPlayer = null;
		MusicPlayer.setMuted(false);
		MusicPlayer.playTrack(0);
		// So are Global's screens and sound effects.
		ReflectionHelpers.<Set<?>>getStaticField(Global.class, "sScreens").clear();
		ReflectionHelpers.setStaticField(Global.class, "sSoundManager", null);
		return app;
	}

	/** What the stand-in server recorded from this device under that name, oldest first. */
	public static List<Map<String, String>> records(String name) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : StandInServer.recordsOf(name)) {
			// Matches the udid the app sent, which Global takes from ANDROID_ID.
			if (androidId.equals(record.get("udid"))) {
				mine.add(record);
			}
		}
		return mine;
	}

	public static void offline(Context context) {
		// A null active network is how ConnectivityManager reports that there is no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public static void skipTutorial(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hasSeenTutorial", true).commit();
	}

	/** Lets background work (downloads, AsyncTasks) finish in real time without moving the clock. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Twenty seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// Runs tasks already posted to the main looper, such as AsyncTask results, without
			// advancing its clock.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static boolean showing(Activity activity, int id) {
		// True when the view exists in the current layout, visible or not.
		return activity.findViewById(id) != null;
	}
}
