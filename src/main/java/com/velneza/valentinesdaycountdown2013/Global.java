/*
 * Screens call register and unregister around their lives; the first registration builds a
 * SoundManager on the application context and the last unregistration releases it, so sound
 * effects exist only while some screen is registered. playSound numbers each raw resource lazily
 * into that manager. Survey answers and flags live in the default shared preferences, and
 * dataURLWithArguments folds the date, locale, app version, ANDROID_ID and survey answers into the
 * feed query. registerForPushIfNeeded sends a C2DM registration request until hasRegisteredAPN is
 * set.
 */
package com.velneza.valentinesdaycountdown2013;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.velneza.contrib.tools.SoundManager;
import com.velneza.valentinesdaycountdown2013.utils.MusicPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * App-wide state: the live screens and their shared sound effects, the survey answers, device
 * facts, the presents feed address and push registration.
 */
public class Global {
	private static final String FEED_URL = "http://apps.example/android/apps/valentines_day_countdown_2013/get_presents.php";
	private static final String C2DM_SENDER = "push@velneza.example";

	/**
	 * Identity-based, so two screens that compare equal still count apart, and removal needs the
	 * very same object.
	 */
	private static final Set<Context> sScreens = Collections.newSetFromMap(new IdentityHashMap<Context, Boolean>());
	/** Each raw sound's SoundManager index: 1, 2, ... in load order, as the pool numbers its samples. */
	private static final Map<Integer, Integer> sSoundIndexes = new HashMap<Integer, Integer>();
	/**
	 * Null while no screen is registered; playSound then does nothing.
	 */
	private static SoundManager sSoundManager;

	/** A screen registers while it lives; registering twice counts once. */
	public static synchronized void register(Context context) {
		sScreens.add(context);
		if (sSoundManager == null) {
			sSoundManager = new SoundManager(context.getApplicationContext(), false);
			// A new manager starts its numbering afresh, so indexes given out for a released
			// manager must not be reused.
			sSoundIndexes.clear();
		}
	}

	/** The last screen to go releases the sound effects. */
	public static synchronized void unregister(Context context) {
		sScreens.remove(context);
		// Only the removal that empties the set releases; unregistering a screen that was never
		// registered leaves the manager alone while others remain.
		if (sScreens.isEmpty() && sSoundManager != null) {
			sSoundManager.release();
			sSoundManager = null;
		}
	}

	/** Plays a raw sound effect, loading it on first use; silent while the music is muted. */
	public static synchronized void playSound(Context context, int rawId) {
		if (sSoundManager == null || MusicPlayer.isMuted()) {
			return;
		}
		Integer index = sSoundIndexes.get(rawId);
		if (index == null) {
			// The next free number: with two sounds already loaded, a new raw id gets 3.
			index = sSoundIndexes.size() + 1;
			sSoundIndexes.put(rawId, index);
			sSoundManager.addSound(index, rawId);
		}
		sSoundManager.playSound(index);
	}

	public static int getNumDoorsOpened(Context context) {
		// Read from the downloadedState file, not the default preferences; 0 until something
		// stores a count.
		return context.getSharedPreferences("downloadedState", 0).getInt("numDoorsOpened", 0);
	}

	public static String getSurveyGender(Context context) {
		return getSurveyValue(context, "surveyGender");
	}

	public static void setSurveyGender(Context context, String gender) {
		setSurveyAnswer(context, "surveyGender", gender);
	}

	public static String getSurveyStatus(Context context) {
		return getSurveyValue(context, "surveyStatus");
	}

	public static void setSurveyStatus(Context context, String status) {
		setSurveyAnswer(context, "surveyStatus", status);
	}

	public static String getSurveyAge(Context context) {
		return getSurveyValue(context, "surveyAge");
	}

	public static void setSurveyAge(Context context, String age) {
		setSurveyAnswer(context, "surveyAge", age);
	}

	public static String getSurveyCompleted(Context context) {
		return getSurveyValue(context, "surveyCompleted");
	}

	public static void setSurveyCompleted(Context context, String completed) {
		// Unlike the other answers, this write never sets surveyChanged.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("surveyCompleted", completed).commit();
	}

	/** Unset answers read as the "" literal, which callers compare by reference. */
	private static String getSurveyValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	/** A changed answer flags surveyChanged, so the heart screen fetches the feed again. */
	private static void setSurveyAnswer(Context context, String key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// value must be non-null, since equals is called on it; writing the same answer again
		// leaves surveyChanged as it was.
		if (!value.equals(prefs.getString(key, ""))) {
			editor.putBoolean("surveyChanged", true);
		}
		// surveyChanged and the answer go out in the same commit.
		editor.putString(key, value).commit();
	}

	public static String getDensity(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().density);
	}

	public static String deviceSize(Context context) {
		// Only the size bits of screenLayout are compared; an undefined size falls to the default
		// along with normal.
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "normal";
		}
	}

	public static Point deviceDimensions(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/** The presents feed, asked for with today's date, the device and the survey answers. */
	public static String dataURLWithArguments(Context context) {
		Locale locale = Locale.getDefault();
		int version = 0;
		try {
			// Any lookup failure leaves version at 0 in the query.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The date uses Locale.US so its digits stay ASCII whatever the user's locale; each text
		// value goes through encode, so a null ANDROID_ID or answer becomes empty.
		return FEED_URL
				+ "?date=" + encode(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))
				+ "&lang=" + encode(locale.getLanguage())
				+ "&locale=" + encode(locale.toString())
				+ "&version=" + version
				+ "&udid=" + encode(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
				+ "&gender=" + encode(getSurveyGender(context))
				+ "&status=" + encode(getSurveyStatus(context))
				+ "&age=" + encode(getSurveyAge(context));
	}

	private static String encode(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks C2DM for a registration id until the server has taken one (hasRegisteredAPN). */
	public static void registerForPushIfNeeded(Context context) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hasRegisteredAPN", false)) {
			return;
		}
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
		registration.setPackage("com.google.android.gsf");
		// The PendingIntent over an empty intent is how C2DM tells which app is asking.
		registration.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registration.putExtra("sender", C2DM_SENDER);
		context.startService(registration);
	}
}
