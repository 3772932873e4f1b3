/*
 * Result passed to taskEnd: the parsed entries, the Last-Modified value, and the error flag with
 * its message.
 */
package com.velneza.contrib.viewapp;

import java.util.ArrayList;

public class DownloadAndParseJsonResult {

	public ArrayList<JsonData> mArrayJsonData;
	public String mLastModified = null;
	public boolean mError = false;
	public String mErrorMsg = null;
	
}
