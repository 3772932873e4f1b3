package com.velneza.contrib.viewapp;

import android.util.Log;

import com.velneza.contrib.tools.UserException;
import com.velneza.contrib.Utils;
import com.velneza.valentinesdaycountdown2013.services.DownloadAndParseJsonAlarmServiceTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the content of the JSON feed and parses it into {@link JsonData}
 * objects
 */
public class JsonParser {

	private static final String TAG = "JsonParser";
	
	public ArrayList<JsonData> mArrayJsonData = new ArrayList<JsonData>();
	/**
	 * Starts true, and only a 304 reply sets it to false.
	 */
	public Boolean mDataModified = true;

	private String taskType;
	private DownloadAndParseJsonAppTask mTask;
	private DownloadAndParseJsonAlarmServiceTask mAlarmServiceTask;

	private JSONArray mJArray;
	
	public String mLastModified;
		
	/**
	 * Constructor for Task that executes within a running app
	 * 
	 * @param task
	 */	
	public JsonParser(DownloadAndParseJsonAppTask task) {
		taskType = "app";
		mTask = task;	
	}
	
	/**
	 * Constructor for Task that executes as part of the Alarm Service 
	 * 
	 * @param task
	 */
	public JsonParser(DownloadAndParseJsonAlarmServiceTask task) {
		taskType = "service";
		mAlarmServiceTask = task;	
	}
	
	/**
	 * Downloads the feed and parses it
	 * 
	 * @param jsonUrl
	 * @param lastModified
	 */
	@SuppressWarnings("deprecation")
	public void downloadAndParse(URL jsonUrl, String lastModified) throws UserException, IOException, JSONException {

		cancelled();

		if (taskType.equalsIgnoreCase("app"))
			mTask.pubProgress(new Integer(0));

		String jsontext = downloadJson(jsonUrl, lastModified);

		Utils.DLog.v(TAG, "Original html source:\n" + jsontext);

		cancelled();

		// Null means the server sent 304. Nothing is parsed, and mArrayJsonData stays empty.
		if (jsontext != null) {
			parse(jsontext);
		}
	
		cancelled();

	}

	/**
	 * Parse the JSON feed into {@link JsonData} objects
	 */
	private void parse(String jsontext) throws JSONException, UserException {
	
		Utils.DLog.i(TAG, "Parsing JSON");

		// The feed must be a top-level array of objects that each hold every key read below, or a
		// JSONException is thrown. An empty text also throws here.
		mJArray = new JSONArray(jsontext);	
			
		for (int j = 0; j < mJArray.length(); j++) {		
			
			JSONObject mJObject = mJArray.getJSONObject(j);
			
			JsonData mData = new JsonData();
			
			if (mData == null)
				mData = new JsonData();
			
			// Checking once per entry lets cancellation stop a long feed partway through.
			cancelled();
						
			// Numbers arrive as strings, and "" means 0. Text that is not a number throws
			// NumberFormatException, which propagates unchecked.
			String presentNumber = mJObject.getString("presentNumber");
			if (presentNumber.length() == 0) 
				mData.mPresentNumber = 0;
			else
				mData.mPresentNumber = Integer.parseInt(presentNumber);
			Utils.DLog.i(TAG, "presentNumber " + mData.mPresentNumber);
			
			mData.mApplicationID = mJObject.getString("applicationPackageName");
			Utils.DLog.i(TAG, "applicationID " + mData.mApplicationID);
			
			mData.mTitle = mJObject.getString("title");
			Utils.DLog.i(TAG, "title " + mData.mTitle);
							
			mData.mDeveloper = mJObject.getString("developer");
			Utils.DLog.i(TAG, "developer " + mData.mDeveloper);
			
			mData.mDescription = mJObject.getString("description");
			Utils.DLog.i(TAG, "description " + mData.mDescription);
			
			mData.mWhyWeLikeIt = mJObject.getString("whyWeLikeIt");
			Utils.DLog.i(TAG, "whyWeLikeIt " + mData.mWhyWeLikeIt);
			
			String originalPrice = mJObject.getString("originalPrice");
			if (originalPrice.length() == 0) 
				mData.mOriginalPrice = 0.0;
			else
				mData.mOriginalPrice = Double.parseDouble(originalPrice);
			Utils.DLog.i(TAG, "originalPrice " + mData.mOriginalPrice);
			
			String currentPrice = mJObject.getString("currentPrice");
			if (currentPrice.length() == 0) 
				mData.mCurrentPrice = 0.0;
			else
				mData.mCurrentPrice = Double.parseDouble(currentPrice);
			Utils.DLog.i(TAG, "currentPrice " + mData.mCurrentPrice);
						
			mData.mIconURL = mJObject.getString("iconURL");
			Utils.DLog.i(TAG, "iconURL " + mData.mIconURL);
			
			String userRating = mJObject.getString("msUserRating");
			if (userRating.length() == 0)
				mData.mUserRating = 0.0;
			else
				mData.mUserRating = Double.parseDouble(userRating);
			Utils.DLog.i(TAG, "msUserRating " + mData.mUserRating);
			
			String userRatingCount = mJObject.getString("msUserRatingCount");
			if (userRatingCount.length() == 0)
				mData.mUserRatingCount = 0;
			else
				mData.mUserRatingCount = Integer.parseInt(userRatingCount);
			Utils.DLog.i(TAG, "msUserRatingCount " + mData.mUserRatingCount);
			
			mData.mLink = mJObject.getString("link");
			Utils.DLog.i(TAG, "link " + mData.mLink);
					
			JSONArray appScreenshotUrlsArray = mJObject.getJSONArray("screenshotUrls");
			mData.mScreenshots = new String[appScreenshotUrlsArray.length()];
			for (int i = 0; i < appScreenshotUrlsArray.length(); i++) {
				mData.mScreenshots[i] = appScreenshotUrlsArray.getString(i);
				Utils.DLog.i(TAG, "appScreenshotUrls[" + i + "] " + mData.mScreenshots[i]);
			}
			
			JSONArray screenshotsLandscape = mJObject.getJSONArray("screenshotsLandscape");
			mData.mScreenshotsLandscape = new String[screenshotsLandscape.length()];
			for (int i = 0; i < screenshotsLandscape.length(); i++) {
				mData.mScreenshotsLandscape[i] = screenshotsLandscape.getString(i);
				Utils.DLog.i(TAG, "appScreenshotUrls[" + i + "] " + mData.mScreenshotsLandscape[i]);
			}
			
			// Entries keep feed order. If a later entry throws, the entries added before it
			// remain.
			mArrayJsonData.add(mData);

		}	
	
	}

	/**
	 * Access the feed URL using an HTTP GET request
	 * 
	 * @param url
	 * @param lastModified
	 * @return the downloaded text, or null when the server reports that the
	 *         data has not been modified
	 */
	@SuppressWarnings("deprecation")
	private String downloadJson(URL url, String lastModified) throws IOException {

		String jsontext = "";
		InputStream is = null;

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		try {
			try {
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				if (!lastModified.equals("")) {
					// lastModified is read as epoch milliseconds, and the connection writes it as an
					// HTTP date.
					conn.setIfModifiedSince(Long.parseLong(lastModified));
				}
				conn.connect();

				is = conn.getInputStream();

				// 304 means not modified: return null and mark the data as unchanged.
				int httpStatus = conn.getResponseCode();
				if (httpStatus == 304) {
					Log.i(TAG, "Error: " + httpStatus);
					conn.disconnect();
					if (is != null)
						is.close();
					mDataModified = false;
					return null;
				}

				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				// getLastModified() returns 0 when the header is absent, so mLastModified becomes
				// "0".
				mLastModified = String.valueOf(conn.getLastModified());
				Log.i(TAG, "Last Modified: " + new Date(Long.parseLong(mLastModified)));

				// Convert the Bytes read to a String.
				jsontext = new String(baf.toByteArray());

			} catch (Throwable th) {
				// Any failure clears mLastModified and reaches the caller as an IOException with
				// its cause. The finally block still runs.
				mLastModified = "";
				throw new IOException("Feed download failed", th);
			}

			Utils.DLog.i(TAG, "JsonString is " + jsontext);

			return jsontext;
		} finally {
			// Runs on every path, including the 304 path that already closed the connection once.
			conn.disconnect();
			if (is != null)
				is.close();
		}
	}

	/**
	 * Called to check if the task has been cancelled from the main UI thread If
	 * so, this method will cancel the parsing processing and return control
	 * back to the main thread
	 * 
	 * @throws UserException
	 */
	private void cancelled() throws UserException {
		
		// UserException is the cancellation signal. downloadAndParse lets it propagate to the
		// calling task.
		if (taskType.equalsIgnoreCase("app")) {
		
			if (mTask.isCancelled() == true) {
				Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
				throw new UserException("Task cancelled");
			}
		
		} else {
			if (mAlarmServiceTask.isCancelled() == true) {
				Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
				throw new UserException("Task cancelled");
			}
		}
				
	}
	
}
