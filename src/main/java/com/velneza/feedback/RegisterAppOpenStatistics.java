/*
 * Keeps usage counters in the "activityStats" shared preferences and assembles them, with device,
 * locale, version and survey details, into the string map that RegisterAppOpen posts. userHasDone
 * and userHasSeenMainPage increment counters, hasDone and mainPageLoadsSinceLastMarketingView read
 * them, and resetMainPageLoadsSinceLastMarketingView zeroes the main-page count after a successful
 * report. Every counter read defaults to 0, so a never-recorded action reports as 0 rather than
 * being absent.
 */
package com.velneza.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;
import com.velneza.valentinesdaycountdown2013.Global;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class RegisterAppOpenStatistics
{
	static public HashMap<String, String> statistics(Context context)
	{
		HashMap<String, String> stats = new HashMap<String, String>();

		// The hasDone keys don't depend on loggedActivity, so each pass rewrites them with the
		// same values; the map ends with one intentOpen entry per logged activity and one hasDone
		// entry per recorded action.
		for (String loggedActivity : loggedActivities)
		{
			String key = loggedActivity + "count";
			SharedPreferences sp = context.getSharedPreferences("activityStats", 0);
			int count = sp.getInt(key, 0);
			stats.put("intentOpen[" + loggedActivity + "]", "" + count);
			for (String recordedAction : recordedActions)
				stats.put("hasDone[" + recordedAction + "]", "" + hasDone(context, recordedAction));
		}

		stats.put("viewsSinceLastPopup", "" + RegisterAppOpenStatistics.mainPageLoadsSinceLastMarketingView(context) );
		
		// Retrieve language information
		stats.put("country", Locale.getDefault().getCountry());
		stats.put("deviceType", android.os.Build.MODEL);

		// If the package lookup fails, both version fields carry the text INTERNAL ERROR, so the
		// server still receives both keys.
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			stats.put("versionName", pInfo.versionName);
			stats.put("versionCode", "" + pInfo.versionCode);
		}
		catch (Throwable t)
		{
			stats.put("versionName", "INTERNAL ERROR");
			stats.put("versionCode", "INTERNAL ERROR");
		}

		Locale loc = Locale.getDefault();
		stats.put("app", context.getPackageName());
		stats.put("language", loc.getLanguage());
		stats.put("locale", loc.toString());

		String udid = Settings.Secure.getString(context.getContentResolver(),
		                                        Settings.Secure.ANDROID_ID);
		stats.put("udid", udid);

		// get device ID = IMEI
		TelephonyManager td = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = td.getDeviceId();
		// The imei and serial keys are added only when non-empty, so the server sees them absent
		// rather than blank.
		if ((deviceid != null) && !deviceid.equals(""))
		{
			stats.put("imei", deviceid);
		}

		// get a serial code
		String serialCode = android.os.Build.SERIAL;
		if ((serialCode != null) && !serialCode.equals(""))
		{
			stats.put("serial", serialCode);
		}

		// get info about screen size
		String scr = Global.deviceSize(context);
		stats.put("size", URLEncoder.encode(scr));
		stats.put("density", Global.getDensity(context));

		// get info about currency
		stats.put("currency", String.valueOf(NumberFormat.getInstance().getCurrency()));

		// get API Level (version) of the Android version
		stats.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));

		stats.put("width", String.valueOf(Global.deviceDimensions(context).x));
		stats.put("height", String.valueOf(Global.deviceDimensions(context).y));

		String surveyCompleted = Global.getSurveyCompleted(context);
		if (surveyCompleted != "")
		{
			stats.put("gender", URLEncoder.encode(Global.getSurveyGender(context)));
			stats.put("relationshipStatus", URLEncoder.encode(Global.getSurveyStatus(context)));
			stats.put("ageRange", URLEncoder.encode(Global.getSurveyAge(context)));
			stats.put("surveyCompleted", surveyCompleted);
		}

		return stats;
	}

	/**
	 * Fully qualified activity names whose open counts are reported; each is read from the key
	 * "<name>count" and reported as 0 until that key exists.
	 */
	public static String[]	loggedActivities	= {
	                                                    "com.velneza.valentinesdaycountdown2013.activities.Valentines",
													"com.velneza.valentinesdaycountdown2013.activities.ViewApp",
													"com.velneza.valentinesdaycountdown2013.activities.Info",
													"com.velneza.valentines2013.activities.Tutorial",
													"com.velneza.contrib.info.DiscoverApps",
													"com.velneza.contrib.FacebookConnect"										};
	/**
	 * Action names that statistics reports; userHasDone accepts any string, but only actions
	 * listed here are sent.
	 */
	public static String[]	recordedActions		= { "MVLike-Facebook", "MVLike-Twitter",
	                                                    "MVShare-Facebook", "MVShare-Unknown",
	                                                    "MVShare-Email", "MVShare-Twitter",
	                                                    "MVRate"													 };

	/**
	 * Sends the event to FlurryAgent and increments the stored count under "hasDone[action]", the
	 * same key hasDone reads; commit writes before returning.
	 */
	public static void userHasDone(Context context, String action)
	{
		String key = "hasDone[" + action + "]";
		FlurryAgent.onEvent(key);

		SharedPreferences sp = context.getSharedPreferences("activityStats", 0);
		int count = sp.getInt(key, 0);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(key, count + 1);
		e.commit();
	}

	public static int hasDone(Context context, String action)
	{
		String key = "hasDone[" + action + "]";
		SharedPreferences sp = context.getSharedPreferences("activityStats", 0);
		return sp.getInt(key, 0);
	}

	/**
	 * Counts main-page loads; the value is posted as viewsSinceLastPopup and zeroed by the
	 * delegate after each successful report.
	 */
	public static void userHasSeenMainPage(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("activityStats", 0);
		int count = sp.getInt("loadsSinceLastMarketingView", 0);
		SharedPreferences.Editor e = sp.edit();
		e.putInt("loadsSinceLastMarketingView", count + 1);
		e.commit();
	}
	
	public static void resetMainPageLoadsSinceLastMarketingView(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("activityStats", 0);
		SharedPreferences.Editor e = sp.edit();
		e.putInt("loadsSinceLastMarketingView", 0);
		e.commit();
	}
	
	public static int mainPageLoadsSinceLastMarketingView( Context context){
		SharedPreferences sp = context.getSharedPreferences("activityStats", 0);
		return sp.getInt("loadsSinceLastMarketingView", 0);
		
	}
}
