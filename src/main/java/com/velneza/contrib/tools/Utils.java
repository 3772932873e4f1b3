/*
 * Static helpers for unit conversion, SDK detection, choosing and remembering a cache directory,
 * copying streams, level-gated logging and checking connectivity. The cache methods share the
 * "cachePref" preferences. getCachePreference returns the stored path while it still exists, and
 * otherwise calls createCache. createCache prefers a folder on mounted external storage and falls
 * back to the app's internal cache directory. It then records the path and an on-SD flag, which
 * cacheOnSd reads back.
 */
package com.velneza.contrib.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	
	private static final String TAG = "Utilities";
	
	static public int dipToPx(int dipValue, Resources res) {
        // Scales by screen density and truncates toward zero, e.g. 10dip at density 1.5 gives 15,
        // and 7dip at 1.5 gives 10.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, res.getDisplayMetrics());
        return value;
	}
	
	static public int getSDKVersion() {
		// Falls back to 3 when the SDK string is not a number.
		int sdkVersion = 3;
		try {
			sdkVersion = Integer.parseInt(Build.VERSION.SDK); //TODO: deprecated, use Build.VERSION.SDK_INT instead
		} catch (NumberFormatException nfe) {
			//do nothing
		}
		DLog.i(TAG,"SDK version is " + sdkVersion);
		return sdkVersion;
	}
	
	static public String createCache(Context ctx) {
		File cacheDirFile = null;
		boolean isOnSd = false;
		
		//Check to see if there is a sdcard on the device and if yes, use it
		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			File sdcard_dir=Environment.getExternalStorageDirectory();
			if (sdcard_dir != null) {
				cacheDirFile = new File(sdcard_dir,"HalloweenCountdownCache");
				isOnSd = true;
				if (cacheDirFile != null) {
					if (!cacheDirFile.exists()) {
						cacheDirFile.mkdirs();
					}
				}
			}
		}
		
		//Otherwise, use the default cache directory
		if (cacheDirFile == null || !cacheDirFile.exists()) {
			cacheDirFile=ctx.getCacheDir();
			isOnSd = false;
			if (cacheDirFile != null) {
				if (!cacheDirFile.exists()) {
					cacheDirFile.mkdirs();
				}
			}
		}
		String cacheDir = cacheDirFile.getAbsolutePath();
		DLog.i(TAG,"Cache directory is " + cacheDir);
		SharedPreferences cachePref = ctx.getSharedPreferences("cachePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cachePref.edit();
		editor.putString("cacheDir", cacheDir);
		editor.putBoolean("isOnSd", isOnSd);
		// commit() writes synchronously, so getCachePreference and cacheOnSd see the new values
		// immediately afterwards.
		editor.commit();
		return cacheDir;
	}
	
	static public String getCachePreference(Context ctx) {
		SharedPreferences cachePref = ctx.getSharedPreferences("cachePref", Context.MODE_PRIVATE);
		String cacheDir = cachePref.getString("cacheDir", null);
		if (cacheDir != null) {
			File cacheDirFile = new File(cacheDir);
			if (cacheDirFile == null || !cacheDirFile.exists()) {
				DLog.i(TAG,"cacheDir in preferences does not exist.  Creating a new one.");
				// The stored directory vanished, so a new one is chosen and the preferences are
				// rewritten.
				cacheDir = createCache(ctx);
			} else {
				DLog.i(TAG,"Returning cacheDir of " + cacheDir);
			}
		} else {
			cacheDir = createCache(ctx);
		}
		return cacheDir;
	}
	
	static public Boolean cacheOnSd(Context ctx) {
		SharedPreferences cachePref = ctx.getSharedPreferences("cachePref", Context.MODE_PRIVATE);
		// Defaults to false when createCache has never run.
		Boolean isOnSd = cachePref.getBoolean("isOnSd", false);
		return isOnSd;
	}
	
    /**
     * Copies to end of stream in 1024-byte chunks. Neither stream is closed or flushed, and an
     * exception stops the copy partway, is printed and is thrown on to the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              // A read may return fewer than 1024 bytes, so only count bytes are written.
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(IOException ex){
            ex.printStackTrace();
            throw ex;
        }
    }

	public static class DLog {
		
		//Set this here only, equivalent to NO LOGGING, min logging, more logging, all logging
		public static int LOGLEVEL = 4;
		
		/**
		 * The flags are computed once when the class loads, so changing LOGLEVEL later does not
		 * change them.
		 */
		public static boolean ERROR = LOGLEVEL > 0 ? true : false;
		public static boolean WARN = LOGLEVEL > 1 ? true : false;
		public static boolean INFO = LOGLEVEL > 2 ? true : false;
		public static boolean VERBOSE = LOGLEVEL > 3 ? true : false;
		
		public static void e(String tag, String log) {
			if (ERROR) {
				// Errors are also reported to Flurry analytics as well as to the Android log.
				FlurryAgent.onError("From DLog.e()", log, tag);
				Log.e(tag, log);
			}
		}
		public static void w(String tag, String log) {
			if (WARN) {
				Log.w(tag, log);
			}
		}
		public static void i(String tag, String log) {
			if (INFO) {
				Log.i(tag, log);
			}
		}
		public static void v(String tag, String log) {
			if (VERBOSE) {
				Log.v(tag, log);
			}
		}
	}
	
	public static boolean isOnline(Activity a) {
		DLog.i(TAG, "Checking ONLINE status...");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline when there is no active network, or it is not available or not connected.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()) {
        	return false;
        }
        else {
        	return true;
        }
	}
}
