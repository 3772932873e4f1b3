/*
 * Background service that refreshes the cached present data shown by the app. Each start empties
 * the "appPref" preferences and, when the device is online, runs a
 * DownloadAndParseJsonAlarmServiceTask on the data URL. The task reports back through
 * taskServiceEnd. On success the first downloaded entry is written into "appPref" and a broadcast
 * on BROADCAST_ACTION announces the update. A null result or an error flag stops the service
 * instead.
 */
package com.velneza.valentinesdaycountdown2013.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.velneza.contrib.Utils;
import com.velneza.contrib.viewapp.JsonData;
import com.velneza.valentinesdaycountdown2013.Global;

import java.util.ArrayList;

/**
 * Each start clears the cached present data and, when online, downloads the presents feed; the
 * result comes back through taskServiceEnd.
 */
public class AlarmService extends Service implements DownloadAndParseJsonAlarmServiceTask.DownloadAndParseJsonServiceInterface
{
	private static final String TAG = "AlarmService";
	/**
	 * Action of the broadcast sent after a save; receivers must filter on this string.
	 */
	public static final String BROADCAST_ACTION = "com.velneza.freeappmagic.displayevent";
	private final Handler handler = new Handler();
	/**
	 * Broadcast intent created once in onCreate and reused, with the notification extra set again
	 * before each send.
	 */
	Intent intent;
	private DownloadAndParseJsonAlarmServiceTask mTask;
	/**
	 * Last result delivered by the task; saveDataToPref reads its first entry.
	 */
	public ArrayList<JsonData> mArrayJsonData;

	@Override
	public void onCreate()
	{
		Log.i(TAG, "Created");
		intent = new Intent(BROADCAST_ACTION);
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i(TAG, "Binded");
		return null;
	}

	@Override
	public void onDestroy()
	{
		Log.i(TAG, "Destroyed");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.i(TAG, "Started");
		super.onStart(intent, startId);

		// Clearing first makes appPresentNo read 0, so saveDataToPref will write the new data;
		// when offline the cache just stays empty.
		clearSharedPreferences();
		if (Utils.isOnline(this))	{
			mTask = new DownloadAndParseJsonAlarmServiceTask();
			// The listener must be set before execute because the task calls back through it when
			// it finishes.
			mTask.setListener(this);
			mTask.execute(Global.dataURLWithArguments(this));
		}
	}
	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.i(TAG, "UnBinded");
		return super.onUnbind(intent);
	}

	// Empty Shared Preferences
	private void clearSharedPreferences() {
		Log.i(TAG, "Clearing SharedPreferences");
		SharedPreferences storedTitlePresents = getSharedPreferences("appPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storedTitlePresents.edit();
		editor.clear();
		editor.commit();
	}

	@Override
	public void taskServiceEnd(ArrayList<JsonData> data) {
		mArrayJsonData = data;

		// On a failed download or parse the task puts an error entry at index 0, so only that
		// entry's flag is checked.
		if (mArrayJsonData != null)
		{
			// No error detected
			if (!mArrayJsonData.get(0).mError)
			{
				// Save new Array to Shared Preference
				saveDataToPref();
			}
			else
			{
				this.stopSelf();
			}
		}
		else
		{
			this.stopSelf();
		}
	}

	// Save Data to Shared Preferences
	private void saveDataToPref()
	{
		// Add Arrays to Shared Preference
		for (int j=0; j < 1; j++)
		{
			// Only the first downloaded entry is stored; its fields go in as strings, except the
			// rating count and present number, which are stored as ints.
			SharedPreferences storedTitlePresents = getSharedPreferences("appPref", Context.MODE_PRIVATE);

			// If no present number is stored yet, add it
			if (storedTitlePresents.getInt("appPresentNo", 0) == 0)
			{
				SharedPreferences.Editor editor = storedTitlePresents.edit();
				editor.putString("appId", mArrayJsonData.get(j).mApplicationID);
				editor.putString("appTitle", mArrayJsonData.get(j).mTitle);
				editor.putString("appDev", mArrayJsonData.get(j).mDeveloper);
				editor.putString("appDesc", mArrayJsonData.get(j).mDescription);
				editor.putString("appWhyWeLikeIt", mArrayJsonData.get(j).mWhyWeLikeIt);
				editor.putString("appCurPrice", Double.toString(mArrayJsonData.get(j).mCurrentPrice));
				editor.putString("appOrigPrice", Double.toString(mArrayJsonData.get(j).mOriginalPrice));
				editor.putString("appIconURL", mArrayJsonData.get(j).mIconURL);
				editor.putString("appUserRating", Double.toString(mArrayJsonData.get(j).mUserRating));
				editor.putInt("appRatingCount", mArrayJsonData.get(j).mUserRatingCount);
				editor.putString("appLink", mArrayJsonData.get(j).mLink);
				editor.putInt("appPresentNo", mArrayJsonData.get(j).mPresentNumber);

				// Each screenshot URL gets its own key numbered from 0, e.g. appScreenshot0 to
				// appScreenshot2 for three portrait shots.
				for (int x=0; x < mArrayJsonData.get(j).mScreenshots.length; x++)
				{
					editor.putString("appScreenshot" + x, mArrayJsonData.get(j).mScreenshots[x]);
				}
				for (int x=0; x < mArrayJsonData.get(j).mScreenshotsLandscape.length; x++)
				{
					editor.putString("appScreenshotLand" + x, mArrayJsonData.get(j).mScreenshotsLandscape[x]);
				}

				Log.i(TAG, "Saving new SharedPreferences");
				
				editor.commit();
			}
		}
		// The broadcast goes out after the loop whether or not anything was written.
		notifyActivity();
	}

	// Broadcast that the cache was updated
	private void notifyActivity()
	{
		Log.i(TAG, "Broadcasting notification");
		intent.putExtra("notification", "Cache Updated in AlarmService");
		sendBroadcast(intent);
	}
}
