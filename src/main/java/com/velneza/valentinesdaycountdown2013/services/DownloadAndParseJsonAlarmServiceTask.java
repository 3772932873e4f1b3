/*
 * Downloads and parses the presents JSON feed off the main thread for AlarmService, then hands the
 * list back through taskServiceEnd. JsonParser fills its own list during downloadAndParse. When
 * that call throws, an entry flagged mError is put at index 0, so the service can tell failure
 * from success by checking the first element.
 */
package com.velneza.valentinesdaycountdown2013.services;

import android.os.AsyncTask;

import com.velneza.contrib.tools.UserException;
import com.velneza.contrib.Utils;
import com.velneza.contrib.viewapp.JsonData;
import com.velneza.contrib.viewapp.JsonParser;
import com.velneza.valentinesdaycountdown2013.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public class DownloadAndParseJsonAlarmServiceTask extends AsyncTask<String, Integer, ArrayList<JsonData>> {
	private static final String TAG = "DownloadAndParseJsonAlarmServiceTask";
	private JsonParser mJsonParser;

	// The calling service, notified when the task ends
	private AlarmService mAlarmServiceListener;

	@Override
	protected ArrayList<JsonData> doInBackground(String... urls) {

		Utils.DLog.i(TAG, "Parsing in background, URL = " + urls[0]);

		// A new parser is created for each run and is given this task; its list is what
		// doInBackground returns.
		mJsonParser = new JsonParser(this);

		try {
			mJsonParser.downloadAndParse(new URL(urls[0]), "");
		} catch (MalformedURLException e) {
			Utils.DLog.i(TAG, "MalformedURLException caught");
			Utils.DLog.e(TAG, "URL invalid");
			JsonData mData = new JsonData();
			mJsonParser.mArrayJsonData.add(0, mData);
			mJsonParser.mArrayJsonData.get(0).mError = true;
			// The connection message comes from the service's resources, so without a listener the
			// error entry carries no message.
			if (mAlarmServiceListener != null)
				mJsonParser.mArrayJsonData.get(0).mErrorMsg = (String) mAlarmServiceListener.getResources().getText(R.string.NO_CONNECTION_MESSAGE);
		} catch (UserException e) {
			Utils.DLog.i(TAG, "UserException caught");
			// A UserException flags the error but sets no message.
			JsonData mData = new JsonData();
			mJsonParser.mArrayJsonData.add(0, mData);
			mJsonParser.mArrayJsonData.get(0).mError = true;
		} catch (IOException e) {
			Utils.DLog.e(TAG, "IOException caught");
			e.printStackTrace();
			JsonData mData = new JsonData();
			mJsonParser.mArrayJsonData.add(0, mData);
			mJsonParser.mArrayJsonData.get(0).mError = true;
			if (mAlarmServiceListener != null)
				mJsonParser.mArrayJsonData.get(0).mErrorMsg = (String) mAlarmServiceListener.getResources().getText(R.string.NO_CONNECTION_MESSAGE);
		} catch (JSONException e) {
			Utils.DLog.e(TAG, "JSONException caught");
			e.printStackTrace();
			JsonData mData = new JsonData();
			mJsonParser.mArrayJsonData.add(0, mData);
			mJsonParser.mArrayJsonData.get(0).mError = true;
			if (mAlarmServiceListener != null)
				mJsonParser.mArrayJsonData.get(0).mErrorMsg = (String) mAlarmServiceListener.getResources().getText(R.string.NO_CONNECTION_MESSAGE);
		}

		Utils.DLog.i(TAG, "Returning from doInBackground");
		return mJsonParser.mArrayJsonData;
	}

	void pubProgress(Integer progress){
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	// Set the listener from the creating service
	public void setListener(AlarmService listener) {
		mAlarmServiceListener = listener;
	}
	
	public interface DownloadAndParseJsonServiceInterface {
		public void taskServiceEnd(ArrayList<JsonData> data);
	}

	@Override
    protected void onPostExecute(ArrayList<JsonData> result) {
		Utils.DLog.i(TAG, "onPostExecute called");
		// Runs on the main thread after doInBackground; setListener must have been called before
		// execute, because the listener is used here without a null check.
		mAlarmServiceListener.taskServiceEnd(result);
    }

	@Override
	protected void onCancelled(ArrayList<JsonData> result)
	{
		Utils.DLog.i(TAG, "onCancelled called");
		// A cancelled run still reports back with whatever result it has; a null result makes
		// AlarmService stop itself.
		mAlarmServiceListener.taskServiceEnd(result);
	}
}
