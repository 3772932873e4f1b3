/*
 * Receives C2DM broadcasts, both registration results and incoming push messages. For a new
 * registration ID it stores the token in the "c2dmPref" preferences and posts it, with app,
 * version, locale and device ID, to a server on a separate thread. It sets "hasRegisteredAPN" in
 * the default preferences only when the server answers 200. For a message it builds a notification
 * whose subject and body come from the payload's "alert" object, falling back to string resources,
 * and whose tap opens Valentines with the push extras. Every intent is also passed to
 * C2DMBaseReceiver.runIntentInService before the result is set to OK.
 */
package com.velneza.valentinesdaycountdown2013;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.velneza.contrib.tools.Utils;
import com.velneza.valentinesdaycountdown2013.activities.Valentines;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class C2DMBroadcastReceiver extends BroadcastReceiver
{

	public static final String	TAG	= "C2DMBroadcastReceiver";

	/**
	 * The hand-off to C2DMBaseReceiver and the OK result follow all three branches, including
	 * unrecognised actions.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{

		Log.i(TAG, "onReceive");
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
		{
			Utils.DLog.i(TAG, "Registration received");
			handleRegistration(context, intent);
		}
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			Utils.DLog.i(TAG, "Intent received");
			handleMessage(context, intent);
		}
		else
		{
			Utils.DLog.i(TAG, "Other received: " + intent.getAction());
		}
		C2DMBaseReceiver.runIntentInService(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}

	private void handleMessage(Context context, Intent intent)
	{

		Utils.DLog.i(TAG, "Message received from " + intent.getStringExtra("account_name"));
		Utils.DLog.i(TAG, "Contents: " + intent.getStringExtra("message"));
		Utils.DLog.i(TAG, "payload: " + intent.getStringExtra("payload"));

		Notification n = new Notification();

		Intent appIntent = new Intent(context, Valentines.class);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appIntent.putExtra("account name", intent.getStringExtra("account_name"));
		appIntent.putExtra("message", intent.getStringExtra("message"));
		appIntent.putExtra("payload", intent.getStringExtra("payload"));

		// Defaults used when the payload is missing, not JSON, or lacks alert.subject or
		// alert.body. A failure partway keeps what was already assigned, so subject can come from
		// the payload while body keeps the default.
		String subject = "" + context.getResources().getText(R.string.FULL_APP_NAME);
		String body = "" + context.getResources().getText(R.string.LOCALNOTIFICATION_REMINDER_MESSAGE);
		try
		{

			JSONObject object = new JSONObject(intent.getStringExtra("payload"));

			JSONObject alert = object.getJSONObject("alert");
			subject = alert.getString("subject");
			body = alert.getString("body");

			Log.i(TAG, "object: " + object);
			Log.i(TAG, "alert: " + alert);
			Log.i(TAG, "subject: " + subject);
			Log.i(TAG, "body: " + body);

		}
		catch (Throwable t)
		{
			Log.e(TAG, "Problem parsing JSON in push");
			t.printStackTrace();
		}

		// The newest message's extras replace those of a notification still showing.
		n.contentIntent = PendingIntent.getActivity(context,
		                                            0,
		                                            appIntent,
		                                            PendingIntent.FLAG_UPDATE_CURRENT);
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		n.defaults = Notification.DEFAULT_ALL;
		n.tickerText = subject;
		n.icon = R.drawable.icon;
		n.when = System.currentTimeMillis();

		// The custom content view shows only the body text; the subject appears only as ticker
		// text.
		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.contentview);
        contentView.setImageViewResource(R.id.contentview_image, R.drawable.icon);
        contentView.setTextViewText(R.id.contentview_text, body);
        n.contentView = contentView;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		// Every push uses ID 0, so each new message replaces the previous notification instead of
		// adding another.
		mNotificationManager.notify(0, n);

	}

	private void handleRegistration(Context context, Intent intent)
	{
		Log.i(TAG, "Handle registration");

		// The error extra is checked first, then unregistered, and the registration ID only when
		// neither is present.
		String registration = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null)
		{
			// Registration failed
			Log.d(TAG, "registration failed");
			String error = intent.getStringExtra("error");
			Log.e(TAG, "registration error: " + error);
			// Each known error code is only logged; nothing here retries the registration.
			if (error.equals("SERVICE_NOT_AVAILABLE"))
			{
				Log.d(TAG, "SERVICE_NOT_AVAILABLE");
			}
			else if (error.equals("ACCOUNT_MISSING"))
			{
				Log.d(TAG, "ACCOUNT_MISSING");
			}
			else if (error.equals("AUTHENTICATION_FAILED"))
			{
				Log.d(TAG, "AUTHENTICATION_FAILED");
			}
			else if (error.equals("TOO_MANY_REGISTRATIONS"))
			{
				Log.d(TAG, "TOO_MANY_REGISTRATIONS");
			}
			else if (error.equals("INVALID_SENDER"))
			{
				Log.d(TAG, "INVALID_SENDER");
			}
			else if (error.equals("PHONE_REGISTRATION_ERROR"))
			{
				Log.d(TAG, "PHONE_REGISTRATION_ERROR");
			}

		}
		else if (intent.getStringExtra("unregistered") != null)
		{
			// unregistration done
			Log.d(TAG, "unregistered");
		}
		else if (registration != null)
		{
			Log.d(TAG, "registration id received");
			// Send this info to your server

			final String C2DM_PREF = "c2dmPref";

			// The token is stored before the upload starts, so it is kept even if the server call
			// fails.
			SharedPreferences prefs = context.getSharedPreferences(C2DM_PREF, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registrationKey",
			                 registration);
			editor.commit();

			// The token goes to the server off the main thread, where network calls are refused.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Construct data
						String appVersion = "";
						try
						{
							// If the version lookup fails, the version is sent as an empty string.
							appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// Every name and value is UTF-8 form-encoded and joined with '&'; a
						// country "US" and language "en" add "&country=US&language=en".
						String data = URLEncoder.encode("app", "UTF-8") + "="
								+ URLEncoder.encode("com.velneza.valentinesdaycountdown2013", "UTF-8");
						data += "&" + URLEncoder.encode("version", "UTF-8") + "="
								+ URLEncoder.encode(appVersion, "UTF-8");
						data += "&" + URLEncoder.encode("country", "UTF-8") + "="
								+ URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8");
						data += "&" + URLEncoder.encode("language", "UTF-8") + "="
								+ URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
						data += "&" + URLEncoder.encode("token", "UTF-8") + "="
								+ URLEncoder.encode(registration, "UTF-8");
						data += "&"
								+ URLEncoder.encode("udid", "UTF-8")
								+ "="
								+ URLEncoder.encode(android.provider.Settings.Secure
										.getString(context.getContentResolver(),
										           android.provider.Settings.Secure.ANDROID_ID), "UTF-8");

						Log.i(TAG, "DATA prepared, length:" + data.length());

						// Send data
						URL url = new URL("http://www.appmaker.example/android/register_token.php");
						URLConnection conn = url.openConnection();
						// Enabling output makes this HTTP connection send the form body as a POST.
						conn.setDoOutput(true);
						OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
						wr.write(data);
						wr.flush();

						// Get the response
						BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						// Reading the body waits for the server's reply; its lines are only
						// logged.
						while ((line = rd.readLine()) != null)
						{
							Log.i(TAG, "Response: " + line);
						}
						wr.close();
						rd.close();
						// Only a 200 sets the flag; any other code leaves it unchanged and is
						// logged.
						if (((HttpURLConnection) conn).getResponseCode() == 200)
						{
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor settingsEditor = settings.edit();
							settingsEditor.putBoolean("hasRegisteredAPN", true);
							settingsEditor.commit();
						}
						else
						{
							com.velneza.contrib.Utils.DLog.i(TAG,
							       "Server returned response code:"
							               + ((HttpURLConnection) conn).getResponseCode());
						}

					}
					catch (Throwable t)
					{
						// Any failure lands here, including an error status that makes
						// getInputStream throw; it is only logged and the flag is not set.
						Log.e(TAG, "Registration with MS failed");
						t.printStackTrace();
					}
				}
			}).start();
		}
	}
}
