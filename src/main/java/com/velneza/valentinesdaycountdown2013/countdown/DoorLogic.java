/*
 * Decides which countdown doors may be opened and maps doors to presents. Today's present number
 * comes from the current date measured against Valentine's Day 2013, and grid tiles and buttons
 * are turned into present numbers. A per-present config list supplies each present's colour and
 * the activity to launch. The config list and the tile map built from it are cached in static
 * fields behind synchronized getters, so the map is built once from the first list the config
 * getter returns. Opened doors are kept as booleans in the "openedDays" preferences, which
 * doorOpen and nextUnopenedDoor read back.
 */
package com.velneza.valentinesdaycountdown2013.countdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.velneza.contrib.Utils;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DoorLogic {
	/**
	 * Midnight at the start of 14 February 2013 in the default time zone; every date rule below
	 * compares against it.
	 */
	public static final DateTime VALENTINES = new DateTime(2013, 2, 14, 0, 0, 0, 0);
	
	public static boolean presentLoaded(final Context context, final int presentNumber) {
		// True only when the preferences file named "appPref" plus the number stores that same
		// number under appPresentNo; a missing key reads as 0.
		SharedPreferences storedTitlePresents = context.getSharedPreferences("appPref" + presentNumber, Context.MODE_PRIVATE);
		return storedTitlePresents.getInt("appPresentNo", 0) == presentNumber;
	}

	public static boolean doorAllowed(final int presentNumber) {
		boolean ret = true;
		
		// Door 1 is always allowed, even before the countdown window; any other door is allowed
		// once today's present number reaches it, e.g. door 5 from 5 February.
		if (presentNumber != 1) {
			DateTime today = new DateTime(); // Default is the current time
			ret = presentNumber <= DoorLogic.getTodayPresentNumber();
		}
		return ret;
	}

	public static int daysLeft() {
		DateTime today = new DateTime(); // Default is the current time
		// daysBetween counts whole days only, so adding one counts today: at 10:00 on 12 February
		// there is one full day to midnight of the 14th, giving 2; on the day itself it gives 1,
		// and afterwards 0 or less.
		return Days.daysBetween(today, DoorLogic.VALENTINES).getDays() + 1;
	}

	public static int getTodayPresentNumber() {
		DateTime today = new DateTime(); // Default is the current time
		int ret;
		if (today.isAfter(DoorLogic.VALENTINES)) {
			// Always return 14 after Valentine's Day
			ret = 14;
		} else {
			// Thirteen days before the 14th is 1 February, so just after midnight on the 1st the
			// day of the month (1 to 14) becomes the present number; up to then present 1 is
			// returned.
			DateTime windowStart = new DateTime(
					VALENTINES.getYear(),
					VALENTINES.getMonthOfYear(),
					VALENTINES.getDayOfMonth() - 13,
					0, 0, 0, 0);
			if (today.isAfter(windowStart)) {
				ret = today.getDayOfMonth();
			} else {
				ret = 1;
			}
		}
		return ret;
	}

	public static int nextUnopenedDoor(final Context context) {
		Utils.DLog.i("DoorLogic", "DoorLogic.getTodayPresentNumber()" + DoorLogic.getTodayPresentNumber());
		// Returns the lowest door up to today's number that is not yet marked open, or 0 when all
		// of them are open.
		for (int i = 1; i <= DoorLogic.getTodayPresentNumber(); ++i) {
			if (!doorOpen(context, i)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @param context
	 * @param i index of button, starting from 0
	 * @return the present number, starting from 1
	 */
	public static Integer presentNumberOfButton(final Context context, final int i) {
		Integer presentNo = i + 1;
		return presentNo;
	}
	
	public static Integer presentNumberForTileOffset(final Context context, final int offset) {
		// Tiles run five per row from offset 0, so offset 7 gives row 2, column 3 and looks up the
		// key "(2,3)".
		int column = 1 + (offset % 5);
		int row = 1 + (offset / 5);
		
		return presentNumberForCoordinate(context, row, column);
	}
	
	public static Integer presentNumberForCoordinate(final Context context, final Integer row, final Integer column) {
		
		// Returns null when no configured present sits at that position.
		return presentNumberMap(context).get(String.format("(%d,%d)", row, column));
	}
	
	private static HashMap<String, Integer> presentNumberMap = null;
	
	public static synchronized HashMap<String, Integer>presentNumberMap(final Context context) {
		// Presents are numbered by their position in the config list, starting at 1; if two
		// entries share a row and column, the later number wins.
		if (presentNumberMap == null) {
			presentNumberMap = new HashMap<String, Integer>();
			List<HashMap<String, Object>> config = presentConfig(context);
			int presentNumber = 0;
			for (HashMap<String, Object> presentConfig : config) {
				++presentNumber;
				int row = (Integer) presentConfig.get("row");
				int column = (Integer) presentConfig.get("column");
				presentNumberMap.put(String.format("(%d,%d)", row, column), presentNumber);
			}
			Utils.DLog.i("DoorLogic", "Generated presentNumberMap: " + presentNumberMap);
		}
		return presentNumberMap;
	}

	public static int backgroundColourForPresentNumber(Context context, int present) {
		// Present n is config entry n - 1; its Background value is hex digits without the '#',
		// e.g. "FF0000" becomes "#FF0000", and Color.parseColor throws on text it cannot parse.
		HashMap<String, Object> presentConfig = presentConfig(context).get(present - 1);
		String colour = (String) presentConfig.get("Background");
		int ret = Color.parseColor("#" + colour);
		return ret;
	}

	/**
	 * Once non-null it is returned as-is on later calls; callers index it by present number minus
	 * one.
	 */
	private static List<HashMap<String, Object>> presentConfig = null;

	public static synchronized List<HashMap<String, Object>> presentConfig(final Context context) {
		if (presentConfig != null) {
			return presentConfig;
		}
		try {
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		return presentConfig;
	}

	public static Intent experienceIntentForPresentNumber(final int aPresentNumber, final Context context) {
		// Builds the launch intent from the present's Name entry appended to a fixed class prefix
		// and adds the present number as the "presentNumber" extra; any failure, such as an index
		// out of range or a class that cannot be found, is logged and returns null.
		Intent intent = null;
		try {
			List<HashMap<String, Object>> config = presentConfig(context);
			HashMap<String,Object> present = config.get(aPresentNumber - 1); 
			String experienceClassName = "com.velneza.advent2012.activities.experiences.Experience" + present.get("Name");
			PackageManager packageManager = context.getPackageManager();
			boolean hasMultitouch = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
			// Fall back to a single-touch experience on devices without multitouch
			if (experienceClassName.equals("com.velneza.advent2012.activities.experiences.ExperienceCracker")) {
				if (!hasMultitouch) {
					experienceClassName = "com.velneza.advent2012.activities.experiences.ExperienceTree";
				}
			}
			Utils.DLog.i("DoorLogic", "%%%%" + experienceClassName + "%%%%");
			Class<?> experienceClass = Class.forName(experienceClassName);
			Utils.DLog.i("DoorLogic", "%%%%" + experienceClass + "%%%%");
			intent =  new Intent(context, experienceClass);
			Utils.DLog.i("DoorLogic", "%%%%" + intent + "%%%%");
			
			intent.putExtra("presentNumber", aPresentNumber);
		}  catch (Throwable t) {
			Utils.DLog.e("DoorLogic", "Error creating experience intent");
			t.printStackTrace();
			intent = null;
		}
		return intent;
	}
	
	public static void setDoorOpen(final Context context, final int present, final boolean shown) {
		SharedPreferences pref = context.getSharedPreferences("openedDays", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    // Keys are "doorRevealed" plus the present number, the same keys doorOpen reads.
	    editor.putBoolean("doorRevealed" + present, shown);
	    editor.commit();
	}
	
	public static boolean doorOpen(final Context context, final int present) {
		boolean ret = false;
		SharedPreferences settings = context.getSharedPreferences("openedDays", Context.MODE_PRIVATE);
		if (settings != null) {
			// A door that was never written reads as closed.
			ret = settings.getBoolean("doorRevealed" + present, false);
		}
		return ret;
	}
}
