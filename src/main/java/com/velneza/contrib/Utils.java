/*
 * Static helpers shared by the app: a stream copier, cache-directory setup and size-based pruning,
 * unit conversion, SDK and network checks, and a level-gated logger. createCache picks external
 * storage when it is mounted, else the app's internal cache directory, and records the chosen path
 * and an isOnSd flag in the private "cachePref" preferences. cacheOnSd reads that flag back, and
 * pruneCache uses it to pick a quota before deleting the oldest files, ordered by
 * LastModifiedComparator. DLog gates every log call in this class and its callers on static level
 * switches that are fixed when DLog loads.
 */
package com.velneza.contrib;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class Utils {
	
	/**
	 * Scratch fields written by LastModifiedComparator on every comparison; they hold the last
	 * pair of timestamps compared and are shared by every sort.
	 */
	static long mod1, mod2;
	private static final String APP_ID = "Valentines Day 2013";
	public static final String PREF_FILE_NAME = "PrefFile";
	
	private static final String TAG = "Utilities";
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed or flushed here,
	 * so the caller owns both. A 2500-byte stream takes three writes of 1024, 1024 and 452 bytes.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
			final int buffer_size=1024;
			byte[] bytes=new byte[buffer_size];
			for(;;)
			{
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1)
					return;
				os.write(bytes, 0, count);
			}
	}
	
	/**
	 * Returns the Context's internal cache directory path; the "cacheDir" value that createCache
	 * stores is not read here.
	 */
	public static String getCachePreference(Context ctx)
	{
		return ctx.getCacheDir().toString();
	}

	/**
	 * Reads the flag that createCache wrote; before createCache has ever run it yields false.
	 */
	public static Boolean cacheOnSd(Context ctx)
	{
		SharedPreferences myPrefs = ctx.getSharedPreferences("cachePref", Activity.MODE_PRIVATE);
		Boolean onSd = new Boolean(myPrefs.getBoolean("isOnSd", false));
		return onSd;
	}
	
	/**
	 * True for both the mounted and the mounted-read-only states, so a read-only card counts as
	 * readable.
	 */
	public static Boolean sdReadable()
	{
		String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return Boolean.TRUE;
	    }
	    return Boolean.FALSE;
	}
	
    /**
     * Deletes the oldest files in the cache directory until their summed size fits a quota.
     * Pruning is skipped only when the isOnSd flag is true and the card is not readable. Only
     * top-level entries are counted, each by File.length.
     */
    public static void pruneCache(Context ctx)
    {
    	long cacheSize = 0;
		File[] list;
		Comparator<File> comparator = new LastModifiedComparator();

    	// Confirm that the SDCARD is readable.
    	
    	if(cacheOnSd(ctx) == false || sdReadable() == true)
    	{
	    	// First, let's check to see if there is a cache. If so...
			DLog.i(TAG, "Checking for cache directory...");
			
		    String path = Utils.getCachePreference(ctx);
			if(path!=null)
			{
				File cacheDir = new File(path);
				
		    	// Get information about cache, including length
		    	list = cacheDir.listFiles();
		    	// listFiles returns null when the path is not a readable directory, and then there
		    	// is nothing to prune.
		    	if(list == null) return;
		    	for(File f : list)
		    		cacheSize += f.length();
	    	
				DLog.w(TAG, "Size of cache is " + cacheSize);
				
				long defaultCacheSize;
				// If we are not on a sdcard, limit to 300k
				if(cacheOnSd(ctx))		// Is our cache on a sdcard?
				{
					// If we have a sdcard, allow much more, about 1 MB
					defaultCacheSize = 1000000;
				}
				else
				{
					defaultCacheSize = 300000;
				}
								
				// A user-set size in the default preferences overrides the default.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				Long requestedSize = new Long(defaultCacheSize);
				try
				{
					// Any parse failure, such as a non-numeric string, leaves the default quota in
					// place. For example, "500000" gives a 500,000-byte quota, while "abc" keeps
					// 300,000 for an internal cache.
					requestedSize = new Long(Long.parseLong(prefs.getString("cacheSize", defaultCacheSize+"")));
				}
				catch(Exception e)
				{
					// Something went wrong with the conversion. No matter...requestedSize is already set.
				}
				
				long quota = requestedSize.longValue();
				
				DLog.i(TAG, "Pruning cache to size: " + quota);

				// Prune cache if necessary.
				if(cacheSize > quota)		
				{
				   	// First, we need to sort the file array by their last modified time.
					Arrays.sort(list, comparator);
					
					// Now, we prune.
					// TODO: Determine how many files can be deleted after deleting each file.
					int filesDeleted = 0;
					// The array was sorted oldest first, so index 0 is always the oldest file
					// still remaining.
					Vector<File> listVector = new Vector<File>(Arrays.asList(list));
					File temp;

					// For example, 400,000 bytes cached against a 300,000 quota, with the two
					// oldest files at 60,000 and 50,000 bytes, deletes both and ends at 290,000. A
					// file's size is subtracted whether or not its delete succeeds.
					while(cacheSize > quota)
					{
						temp = listVector.elementAt(0);
						listVector.remove(0);
						cacheSize -= temp.length();
						temp.delete();
						filesDeleted++;
					}
					
					DLog.i(TAG, filesDeleted + " files pruned...current space used = " + cacheSize);			
				}
			}
    	}
	}
    
    /**
     * Scales by the display density and the cast truncates, so 10dip at density 1.5 gives 15, and
     * 3dip gives 4 (4.5 truncated).
     */
    public static int dipToPx(int dip, Resources res)
    {
    	return (int)
    	    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    	    		dip,
    	    		res.getDisplayMetrics()
    	    		);
    }

    /**
     * Works like dipToPx, but the conversion also applies the user's font scale.
     */
    public static int spToPx(int sp, Resources res)
    {
    	return (int)
    	    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
    	    		sp,
    	    		res.getDisplayMetrics()
    	    		);
    }
    
    /**
     * Parses the string Build.VERSION.SDK; on a non-numeric value the result stays 3.
     */
    public static int getSDKVersion()
    {
    	int sdkVersion = 3;
		try
		{
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		}
		catch(NumberFormatException e)
		{
			// Something went horribly wrong. Oh well.
		}
    	DLog.i(TAG, "SDK version is " + sdkVersion);
    	return sdkVersion;
    }
    
    public static String getAppId()
    {
    	return APP_ID;
    } 
    
    /**
     * Prefers a "Valentines2013Cache" directory on mounted external storage and creates it if
     * absent. If there is no card, or the directory still doesn't exist after mkdirs, it falls
     * back to the internal cache directory. The chosen absolute path and isOnSd are committed to
     * "cachePref" before returning, so later cacheOnSd and pruneCache calls see the choice.
     */
    public static String createCache(Context ctx)
    {
    	// Well...will use SD card if possible.

		String path;
		File cacheDir = null;
		Boolean isOnSd = false;

		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			if(sdDir!=null)
			{
			    cacheDir=new File(sdDir,"Valentines2013Cache");
			    isOnSd = true;
			    if(cacheDir!=null)
		        {
		            if(!cacheDir.exists())
		                cacheDir.mkdirs();
		        }
			}
		}
		if(cacheDir == null || cacheDir.exists() == false)
		{
			// SD card is out-of-commission
			cacheDir = ctx.getCacheDir();
			isOnSd = false;
			if(cacheDir!=null)
	        {
	            if(!cacheDir.exists())
	                cacheDir.mkdirs();
	        }
		}
		
		path = cacheDir.getAbsolutePath();
		DLog.i(TAG, "Cache directory is " + path);
		
		// Store the cache path in our preferences.
		SharedPreferences myPrefs = ctx.getSharedPreferences("cachePref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString("cacheDir", path);
		prefsEditor.putBoolean("isOnSd", isOnSd);
		prefsEditor.commit();		// TODO: Check if this actually worked.
		return path;
    }
    
    /**
     * Online means an active network exists and reports itself both available and connected; with
     * no active network the result is false. The Service overload below does the same check.
     */
    public static boolean isOnline(Activity activity)
    {
    	DLog.i(TAG, "Checking ONLINE status...");
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				return  cm.getActiveNetworkInfo().isAvailable() &&
				cm.getActiveNetworkInfo().isConnected();
			} else {
				return false;
			}
    }
    
    public static boolean isOnline(Service s)
    {
    	DLog.i(TAG, "Checking ONLINE status...");
			ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				return  cm.getActiveNetworkInfo().isAvailable() &&
				cm.getActiveNetworkInfo().isConnected();
			} else {
				return false;
			}
    }
    
    /**
     * The switches are computed once when DLog loads, so assigning LOGLEVEL later does not change
     * them; the public switches can be set directly instead. With LOGLEVEL 4 all four levels log;
     * with 2, only e and w do.
     */
    public static class DLog
    {
    	// TODO: Change values depending on what we are building/testing. This allows shutting off some levels.
    	public static int LOGLEVEL = 4;

    	// ERROR, WARN, INFO, VERBOSE switches...
    	public static boolean ERROR = (LOGLEVEL > 0);
    	public static boolean WARN = (LOGLEVEL > 1);
    	public static boolean INFO = (LOGLEVEL > 2);
    	public static boolean VERBOSE = (LOGLEVEL > 3);

    	public static void e(String tag, String text)
    	{
    		if(ERROR)
    			Log.e(tag, text);
    	}
    	
    	public static void w(String tag, String text)
    	{
    		if(WARN)
    			Log.w(tag, text);
    	}
    	
    	public static void i(String tag, String text)
    	{
    		if(INFO)
    			Log.i(tag, text);
    	}
    	
    	public static void v(String tag, String text)
    	{
    		if(VERBOSE)
    			Log.v(tag, text);
    	}
    }
    
    /**
     * Orders files oldest first by lastModified and returns -1, 1 or 0 rather than a subtracted
     * difference. It stores both values in the outer class's static mod1 and mod2.
     */
    static class LastModifiedComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
        	mod1 = lhs.lastModified();
        	mod2 = rhs.lastModified();
        	return (mod1 < mod2)?-1:((mod1 > mod2)?1:0);
        	// TODO: Limitation...real stupid. Last modified date is reliant on the current date being correct. Need to deal with that.
        }   
    }
}
