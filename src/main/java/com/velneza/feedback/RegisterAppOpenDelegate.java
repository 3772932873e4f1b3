/*
 * Default reaction to the app-open report: on success it zeroes the main-page view counter and, if
 * the reply names a class in "marketingIntentName", starts it as an activity; on failure it only
 * logs.
 */
package com.velneza.feedback;

import android.content.Context;
import android.content.Intent;

import com.velneza.contrib.tools.Utils;

import java.util.HashMap;

public class RegisterAppOpenDelegate
{
	public final static String TAG()
	{
		return "RegisterAppOpenDelegate";
	}

	public void handleResult(Context context, HashMap<String, String> result)
	{
		// reset counter for main page views
		RegisterAppOpenStatistics.resetMainPageLoadsSinceLastMarketingView(context);

		Utils.DLog.i(TAG(), "######RESULT######" + result.toString());
		String marketingIntentName = result.get("marketingIntentName");
		Utils.DLog.i(TAG(), "marketingIntentName:" + marketingIntentName);

		if (marketingIntentName != null)
		{
			try
			{
				// The class name comes straight from the server reply, so a name that cannot be
				// loaded or started as an activity ends in the catch and is only logged.
				Class intentClass = Class.forName(marketingIntentName);

				Intent marketingIntent = new Intent(context, intentClass);
				context.startActivity(marketingIntent);

			}
			catch (Throwable t)
			{
				Utils.DLog.e(TAG(), "Problem launching marketing view:");
				t.printStackTrace();
			}

		}

	}

	public void handleFailure(Context context, String errorString)
	{
		Utils.DLog.e(TAG(), "######FAIL#######" + errorString);
	}
}
