/*
 * Runs the feed download off the UI thread. doInBackground passes the feed URL (first argument)
 * and the stored last-modified value (second) to a JsonParser, then copies the parsed entries and
 * the new last-modified value into the result. Failures set mError instead of throwing. Normal
 * completion and cancellation both hand the result to the listener's taskEnd.
 */
package com.velneza.contrib.viewapp;

import android.os.AsyncTask;

import com.velneza.contrib.tools.UserException;
import com.velneza.contrib.Utils;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.activities.Valentines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * Downloads and parses the content of the JSON feed
 */
public class DownloadAndParseJsonAppTask extends
		AsyncTask<String, Integer, DownloadAndParseJsonResult> {

	private static final String TAG = "DownloadAndParseJsonAppTask";

	public DownloadAndParseJsonResult mDownloadAndParseResult = new DownloadAndParseJsonResult();	

	private JsonParser mJsonParser;
	private Valentines mListener;

	@Override
	protected DownloadAndParseJsonResult doInBackground(String... inputString) {

		Utils.DLog.i(TAG, "Parsing in background, URL = " + inputString[0]);
		
		// The parser gets this task so it can report progress through pubProgress and can throw a
		// UserException once isCancelled() is true.
		mJsonParser = new JsonParser(this);

		try {
			mJsonParser.downloadAndParse(new URL(inputString[0]), inputString[1]);
		} catch (MalformedURLException e) {
			Utils.DLog.i(TAG, "MalformedURLException caught");
			Utils.DLog.e(TAG, "URL invalid");
			mDownloadAndParseResult.mError = true;
			if (mListener!=null) {
				// The text comes from the listener's resources, so mErrorMsg is filled in only
				// when a listener is set and otherwise stays null.
				mDownloadAndParseResult.mErrorMsg = (String)mListener.getResources().getText(R.string.NO_CONNECTION_MESSAGE);
			}
		} catch (UserException e) {
			// The parser throws UserException for cancellation, so no user-facing message is set
			// here.
			Utils.DLog.i(TAG, "UserException caught");
			mDownloadAndParseResult.mError = true;
		} catch (IOException e) {
			Utils.DLog.e(TAG, "IOException caught");
			e.printStackTrace();
			mDownloadAndParseResult.mError = true;
			if (mListener!=null) {
				mDownloadAndParseResult.mErrorMsg = (String)mListener.getResources().getText(R.string.NO_CONNECTION_MESSAGE);
			}
		} catch (JSONException e) {
			Utils.DLog.e(TAG, "JSONException caught");
			e.printStackTrace();
			mDownloadAndParseResult.mError = true;
			if (mListener!=null) {
				mDownloadAndParseResult.mErrorMsg = (String)mListener.getResources().getText(R.string.NO_CONNECTION_MESSAGE);
			}
		}
		
		Utils.DLog.i(TAG, "Returning from doInBackground");
		publishProgress(2);
		// mDataModified becomes false only after a 304 Not Modified answer, and then the caller
		// gets null. On errors it stays true, so the error result still carries any entries parsed
		// before the failure.
		if (mJsonParser.mDataModified == false) {
			mDownloadAndParseResult = null;
		} else {
			mDownloadAndParseResult.mArrayJsonData = mJsonParser.mArrayJsonData; 
			mDownloadAndParseResult.mLastModified = mJsonParser.mLastModified;
		}
		return mDownloadAndParseResult; 
	}

	/**
	 * publishProgress is protected in AsyncTask, so this package-level wrapper is what lets
	 * JsonParser report stage 0 when a download starts.
	 */
	void pubProgress(Integer progress) {
		super.publishProgress(progress);
	}

	/**
	 * Updates the loading message shown to the user
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {

		String message = "";
		
		if (mListener != null)
			message = (String) mListener.getResources().getText(R.string.Loading___);
		
		switch (progress[0]) {
		case 0:
			if (mListener != null)
				message = (String) mListener.getResources().getText(R.string.Loading___);
			break;
		case 1:
			if (mListener != null)
				message = (String) mListener.getResources().getText(R.string.Loading___);
			break;
		case 2:
			if (mListener != null)
				message = (String) mListener.getResources().getText(R.string.Loading___);
			break;
		}
		if (mListener != null && mListener.mLoadingDialog != null)
			mListener.mLoadingDialog.setMessage(message);
	}

	/**
	 * Set this before execute: with no listener, no message or dialog text is set and taskEnd is
	 * never called.
	 */
	public void setListener(Valentines feedActivity) {
		this.mListener = feedActivity;
	}

	/**
	 * Task has ended
	 */
	@Override
	protected void onPostExecute(DownloadAndParseJsonResult result) {

		Utils.DLog.i(TAG, "onPostExecute called");
		
		if (mListener != null)
			mListener.taskEnd(result);
	}

	/**
	 * Task is cancelled
	 */
	@Override
	protected void onCancelled(DownloadAndParseJsonResult result) {

		// This receives whatever doInBackground returned, possibly null or an error result, and
		// forwards it the same way as a normal finish.
		Utils.DLog.i(TAG, "onCancelled called");	
		
		if (mListener != null) 
			mListener.taskEnd(result);
	}
	
	public interface DownloadAndParseJsonInterface {
		public void taskEnd(DownloadAndParseJsonResult result);
	}

}
