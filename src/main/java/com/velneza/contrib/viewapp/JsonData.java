package com.velneza.contrib.viewapp;

/**
 * Class that holds the content of one app entry of the JSON feed
 */
public class JsonData {
	
	public int mPresentNumber;
	public String mApplicationID;
	public String mTitle;
	public String mDeveloper;
	public String mDescription;
	public String mWhyWeLikeIt;
	public double mOriginalPrice;
	public double mCurrentPrice;
	public String mIconURL;
	public double mUserRating;
	public int mUserRatingCount;
	public String mLink;
	public String[] mScreenshots;
	public String[] mScreenshotsLandscape;
	public boolean mError;
	public String mErrorMsg;
	
	// Constructor to set default values
	public JsonData() {
		mPresentNumber = 0;
		mApplicationID = "";
		mTitle = "";
		mDeveloper = "";
		mDescription = "";
		mWhyWeLikeIt = "";
		mOriginalPrice = 0;
		mCurrentPrice = 0;
		mIconURL = "";
		mUserRating = 0;
		mUserRatingCount = 0;
		mLink = "";
		mError = false;
		mErrorMsg = null;
	}
	
}
