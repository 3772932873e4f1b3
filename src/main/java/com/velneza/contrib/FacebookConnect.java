/*
 * Builds a plain-text send intent limited to one package and starts it; when no activity in that
 * package takes it, an OK-only dialog with the error strings is shown instead.
 */
package com.velneza.contrib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.velneza.valentinesdaycountdown2013.R;

/**
 * Shares text through the Facebook app. Where the app is not installed, the user is told so.
 */
public class FacebookConnect {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public static void postMessage(Activity activity, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// With the package set, only that package's activities can receive the intent, so its
		// absence surfaces as the ActivityNotFoundException caught below.
		intent.setPackage(FACEBOOK_PACKAGE);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.FACEBOOK_ERROR_TITLE)
					.setMessage(R.string.FACEBOOK_ERROR_MESSAGE)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}
}
