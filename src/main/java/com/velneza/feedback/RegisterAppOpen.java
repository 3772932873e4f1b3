/*
 * Reports an app launch to a remote endpoint on a background thread and hands the server's reply
 * to a delegate on the main thread. doInBackground gathers a parameter map from
 * RegisterAppOpenStatistics.statistics, form-encodes it with hashmapToPostString, POSTs it and
 * parses the reply as a flat JSON object into a HashMap. Any Throwable on that path becomes a map
 * holding only "errorString" with the stack trace, and onPostExecute picks handleResult or
 * handleFailure by whether that key is present. registerAppOpen pairs the task with a default
 * RegisterAppOpenDelegate.
 */
package com.velneza.feedback;

import android.content.Context;
import android.os.AsyncTask;

import com.velneza.contrib.tools.Utils;
import com.velneza.contrib.viewapp.JsonParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The result type is the string map that doInBackground builds and onPostExecute receives on the
 * main thread.
 */
public class RegisterAppOpen extends AsyncTask<Object, Integer, HashMap<String, String> >
{

	private Context					context;
	private JsonParser				mJsonParser;
	private RegisterAppOpenDelegate	delegate;

	public final static String		urlString	= "https://www.appmaker.example/android/apps/valentines_day_countdown_2013/register_app_open.php";

	public RegisterAppOpen(Context context, RegisterAppOpenDelegate del)
	{
		delegate = del;
		this.context = context;
	}

	static public void registerAppOpen(Context context)
	{
		(new RegisterAppOpen(context, new RegisterAppOpenDelegate())).execute();
	}

	/**
	 * Starts with the fixed pair a=1 so every later pair can be prefixed with '&'. Only values go
	 * through URLEncoder; keys are appended as they are, in HashMap iteration order. Example: {x:
	 * "a b"} gives "a=1&x=a+b".
	 */
	public String hashmapToPostString(HashMap<String, String> postValues)
	{
		String postString = "a=1";
		for (String key : postValues.keySet())
			postString += "&" + key + "=" + URLEncoder.encode(postValues.get(key));
		return postString;
	}

	public static String TAG()
	{
		return "RegisterAppOpen";
	}

	protected HashMap<String, String> doInBackground(Object... params)
	{

		Utils.DLog.e("BEGINNING RegisterAppOpen doInBackground(...)", TAG());
		HashMap<String, String> dictionary;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(RegisterAppOpen.urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);

			conn.setDoInput(true);

			HashMap<String, String> parameters = RegisterAppOpenStatistics
					.statistics(context);
			String parametersString = hashmapToPostString(parameters);

			conn.setRequestProperty("Content-Length", "" + parametersString.getBytes().length);
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setRequestMethod("POST");
			// Send request
			conn.setDoOutput(true);
			DataOutputStream postOut = new DataOutputStream(conn.getOutputStream());
			postOut.writeBytes(parametersString);
			postOut.flush();
			postOut.close();

			// Get Response
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			// Lines are rejoined with '\r' in place of the stripped line breaks, and the JSON
			// parser reads that separator as whitespace.
			while ((line = rd.readLine()) != null)
			{
				response.append(line);
				response.append('\r');
			}
			rd.close();

			String jsonString = response.toString(); // a JSON object
			Utils.DLog.i(TAG(), "######HTTP RESPONSE:" + jsonString);

			dictionary = new HashMap();
			JSONObject jsonData = new JSONObject(jsonString);
			Iterator<String> iterator = jsonData.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();
				// Every value must be a JSON string: a number or nested object makes the cast
				// throw, and the catch below then reports the whole reply as a failure.
				String value = (String) jsonData.get(key);
				dictionary.put(key, value);
			}
		}
		catch (Throwable t)
		{
			// Throwable is caught, not only IOException, so JSON and cast errors also end as an
			// error map.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			String errorString = sw.toString();
			dictionary = new HashMap();
			dictionary.put("errorString", errorString);
		}
		finally
		{
			// Also closes a response stream that an error left open.
			if (conn != null)
				conn.disconnect();
		}
		return dictionary;
	}

	public void onPostExecute(HashMap<String, String> dictionary)
	{
		// A server reply that itself contains an "errorString" key is also routed to
		// handleFailure.
		if (dictionary.get("errorString") == null)
		{
			delegate.handleResult(this.context, dictionary);
		}
		else
		{
			delegate.handleFailure(this.context, dictionary.get("errorString"));
		}
	}

}
