/*
 * Shows the detail page for one numbered present, which describes an app. onCreate takes the
 * present number from saved state or the launching intent. It loads the stored app entries from
 * per-present SharedPreferences files into mArrayJsonData. It then either fills the header, text
 * and images or shows a connection-required error. When the entry is shown, a view hit is sent to
 * a stats server on a background thread. The buttons open the app's store link (sending a second
 * kind of hit) or share a message. Every display and click path indexes mArrayJsonData with
 * mPresentNumber - 1, so getDataFromPref must run first and that slot must be non-null.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.contrib.FacebookConnect;
import com.velneza.contrib.Utils;
import com.velneza.contrib.viewapp.ImageLoader;
import com.velneza.contrib.viewapp.JsonData;
import com.velneza.valentinesdaycountdown2013.Global;
import com.velneza.valentinesdaycountdown2013.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ViewApp extends RootActivity implements DialogInterface.OnCancelListener, View.OnClickListener {
    private static final String TAG = "ViewApp";
    /**
     * One-based present number; 0 means none has been received yet, which the range check in
     * onCreate rejects.
     */
    private int mPresentNumber = 0;

    //Layouts
    private RelativeLayout mMainLayout,
            mHeaderLayout,
            mScrollChildLayout,
            mErrorLayout;
    private TextView mErrorMessage;
    private ScrollView mScrollView;

    private Button mGetAppButton;
    private TextView mTitle,
            mDeveloper,
            mDescription;
    private RatingBar mRating;
    private ImageView mLogo;
    private ImageButton mFacebookButton,
            mTwitterButton,
            mEmailButton;

    /**
     * Loading dialog that each display path and onCancel dismisses and clears when it is non-null.
     */
    public ProgressDialog mLoadingDialog = null;
    private ImageLoader mImageLoader;
    /**
     * Entry for present n sits at index n - 1; a slot is null when its preferences file does not
     * match its number, and the whole list is null when nothing usable was loaded.
     */
    public ArrayList<JsonData> mArrayJsonData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any early exit, so the unregister in onDestroy still pairs with it
        // when onCreate finishes the activity.
        Global.register(this);
        setContentView(R.layout.viewapp);
        mImageLoader = new ImageLoader(this);
        Bundle extras = getIntent().getExtras();
        // Check saved instances
        if (savedInstanceState != null) {
            try {
                // Reads back the value that onSaveInstanceState stored as a Serializable. If it is
                // missing, unboxing throws before the assignment, so mPresentNumber stays 0 and
                // the range check below also returns.
                mPresentNumber = (Integer) savedInstanceState.getSerializable("presentNumber");
                Utils.DLog.i(TAG, "Intent received with present number " + mPresentNumber);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.DLog.e(TAG, "Error. savedInstanceState not returning present number");
                finish();
            }
        } else if (extras != null) {
            mPresentNumber = extras.getInt("presentNumber");
            Utils.DLog.i(TAG, "Intent received with present number " + mPresentNumber);
        }
        // Every later lookup uses mPresentNumber - 1, so values outside 1 to 25 close the activity
        // before any view is touched.
        if (mPresentNumber < 1 || mPresentNumber > 25) {
            Utils.DLog.e(TAG, "Error. Present number out of bounds.");
            finish();
            return;
        }

        // Set top layout
        mMainLayout = (RelativeLayout) this.findViewById(R.id.overlayContentLayout);
        mHeaderLayout = (RelativeLayout) this.findViewById(R.id.headerlayout);
        mScrollView = (ScrollView) this.findViewById(R.id.scrollview);
        mScrollChildLayout = (RelativeLayout) this.findViewById(R.id.scrollviewChild);
        mErrorLayout = (RelativeLayout) this.findViewById(R.id.errorlayout);
        mErrorMessage = (TextView) this.findViewById(R.id.errormessage);

        mLogo = (ImageView) this.findViewById(R.id.logo);
        mTitle = (TextView) this.findViewById(R.id.title);
        mDeveloper = (TextView) this.findViewById(R.id.developer);
        mRating = (RatingBar) this.findViewById(R.id.rating);
        mDescription = (TextView) this.findViewById(R.id.description);
        mGetAppButton = (Button) this.findViewById(R.id.buttonget);
        mFacebookButton = (ImageButton) this.findViewById(R.id.apppage_facebookbutton);
        mTwitterButton = (ImageButton) this.findViewById(R.id.apppage_twitterbutton);
        mEmailButton = (ImageButton) this.findViewById(R.id.apppage_emailbutton);

        //Buttons
        mGetAppButton.setOnClickListener(this);
        mFacebookButton.setOnClickListener(this);
        mTwitterButton.setOnClickListener(this);
        mEmailButton.setOnClickListener(this);

        //Obtain data from preferences; this present's own entry must be there too
        getDataFromPref();
        // Only shows data when this present's own slot exists and is filled. For example, present
        // 3 with two doors opened gives a list of size 2, which is less than 3, so the error is
        // shown.
        if (mArrayJsonData == null || mArrayJsonData.size() < mPresentNumber || mArrayJsonData.get(mPresentNumber - 1) == null) {
            Log.e(TAG(), "CONNECTION REQUIRED");
            displayError((String) getResources().getText(R.string.CONNECTION_REQUIRED_MESSAGE));
        } else {
            displayJson();
            //Send app view record to server
            sendIdToServer(false);
        }
    }

    /**
     * Switches the page to its error state. An empty message leaves whatever text the error view
     * already holds.
     */
    public void displayError(String msg) {
        Utils.DLog.i(TAG, "displayError running");
        if (msg.length() > 0) {
            mErrorMessage.setText(msg);
        }
        mMainLayout.setVisibility(View.VISIBLE);
        mHeaderLayout.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Fills the header fields from this present's entry. The developer name goes into the
     * APP_DEVELOPER format string, and the double rating is narrowed to float for the RatingBar.
     */
    private void displayJson() {
        mMainLayout.setVisibility(View.VISIBLE);
        mHeaderLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        mTitle.setText(mArrayJsonData.get(mPresentNumber - 1).mTitle);
        mDeveloper.setText(getString(R.string.APP_DEVELOPER, mArrayJsonData.get(mPresentNumber - 1).mDeveloper));
        mRating.setRating((float) mArrayJsonData.get(mPresentNumber - 1).mUserRating);
        mDescription.setText(mArrayJsonData.get(mPresentNumber - 1).mDescription);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        displayImages();
    }

    /**
     * Hands the icon and each portrait screenshot URL to ImageLoader, keyed by present number.
     * Each view's tag holds the URL it was requested with.
     */
    private void displayImages() {
        Utils.DLog.i(TAG, "displayImages");
        mLogo.setVisibility(View.VISIBLE);
        mLogo.setTag(mArrayJsonData.get(mPresentNumber - 1).mIconURL);
        mImageLoader.DisplayImage(mPresentNumber, mArrayJsonData.get(mPresentNumber - 1).mIconURL, mLogo);
        // Only the portrait screenshot list is shown here; the landscape list is loaded but not
        // read in this class.
        ImageView[] ivArray = new ImageView[mArrayJsonData.get(mPresentNumber - 1).mScreenshots.length];
        for (int i = 0; i < mArrayJsonData.get(mPresentNumber - 1).mScreenshots.length; i++) {
            ivArray[i] = new ImageView(this);
            // Ids are assigned as 12345 + i so that each view can point at the one before it.
            ivArray[i].setId(i + 12345);
            ivArray[i].setAdjustViewBounds(true);
            ivArray[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 5);
            // Each screenshot is placed below the previous one
            if (i == 0) {
                lp.addRule(RelativeLayout.BELOW, R.id.descriptionLayout);
            } else {
                // Anchors below the previous screenshot's id. For example, i = 2 gets id 12347 and
                // sits below 12346.
                lp.addRule(RelativeLayout.BELOW, i + 12344);
            }
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mScrollChildLayout.addView(ivArray[i], lp);
            // Added hidden; this method never makes it visible.
            ivArray[i].setVisibility(View.GONE);
            ivArray[i].setTag(mArrayJsonData.get(mPresentNumber - 1).mScreenshots[i]);
            mImageLoader.DisplayImage(mPresentNumber, mArrayJsonData.get(mPresentNumber - 1).mScreenshots[i], ivArray[i]);
        }
    }

    /**
     * Rebuilds the list from one preferences file per opened door, named "appPref" plus the
     * one-based present index. A file counts only if its stored appPresentNo equals that index.
     * Existing slots are reused and overwritten; missing slots are appended.
     */
    private void getDataFromPref() {
        if (mArrayJsonData == null) {
            mArrayJsonData = new ArrayList<JsonData>();
        }
        // Global.getNumDoorsOpened is re-read on every pass of the loop condition.
        for (int j = 0; j < Global.getNumDoorsOpened(this); j++) {
            JsonData mJsonData;
            if (mArrayJsonData.size() <= j) {
                mJsonData = new JsonData();
                mArrayJsonData.add(j, mJsonData);
            } else {
                mJsonData = mArrayJsonData.get(j);
            }

            int presentIndex = j + 1;
            SharedPreferences appDataPref = this.getSharedPreferences("appPref" + presentIndex, Context.MODE_PRIVATE);
            //Check if present number matches current position
            if (appDataPref.getInt("appPresentNo", 0) == presentIndex) {
                mJsonData.mApplicationID = appDataPref.getString("appId", "");
                mJsonData.mTitle = appDataPref.getString("appTitle", "");
                mJsonData.mDeveloper = appDataPref.getString("appDev", "");
                mJsonData.mDescription = appDataPref.getString("appDesc", "");
                mJsonData.mWhyWeLikeIt = appDataPref.getString("appWhyWeLikeIt", "");
                // Prices and rating are stored as strings; any value that will not parse falls
                // back to 0.0 so one bad field does not drop the entry.
                try {
                    mJsonData.mCurrentPrice = Double.parseDouble(appDataPref.getString("appCurPrice", "0.0"));
                } catch (NumberFormatException e) {
                    mJsonData.mCurrentPrice = 0.0;
                }
                try {
                    mJsonData.mOriginalPrice = Double.parseDouble(appDataPref.getString("appOrigPrice", "0.0"));
                } catch (NumberFormatException e) {
                    mJsonData.mOriginalPrice = 0.0;
                }
                mJsonData.mIconURL = appDataPref.getString("appIconURL", "");
                try {
                    mJsonData.mUserRating = Double.parseDouble(appDataPref.getString("appUserRating", "0.0"));
                } catch (NumberFormatException e) {
                    mJsonData.mUserRating = 0.0;
                }
                mJsonData.mUserRatingCount = appDataPref.getInt("appRatingCount", 0);
                mJsonData.mLink = appDataPref.getString("appLink", "");
                mJsonData.mPresentNumber = appDataPref.getInt("appPresentNo", 0);
                int noOfScreenshots = 0;
                // Counts consecutive keys appScreenshot0, appScreenshot1 and so on until the first
                // empty one. If keys 0 and 1 are set and 2 is empty, the count is 2, and any later
                // key after the gap is ignored.
                for (int i = 0; i != -1; i++) {
                    if (appDataPref.getString("appScreenshot" + i, "").length() > 0) {
                        noOfScreenshots = i + 1;
                    } else {
                        break;
                    }
                }
                mJsonData.mScreenshots = new String[noOfScreenshots];
                for (int i = 0; i < mJsonData.mScreenshots.length; i++) {
                    mJsonData.mScreenshots[i] = appDataPref.getString("appScreenshot" + i, "");
                }
                noOfScreenshots = 0;
                // Same consecutive count as above, for the appScreenshotLand keys.
                for (int i = 0; i != -1; i++) {
                    if (appDataPref.getString("appScreenshotLand" + i, "").length() > 0) {
                        noOfScreenshots = i + 1;
                    } else {
                        break;
                    }
                }
                mJsonData.mScreenshotsLandscape = new String[noOfScreenshots];
                for (int i = 0; i < mJsonData.mScreenshotsLandscape.length; i++) {
                    mJsonData.mScreenshotsLandscape[i] = appDataPref.getString("appScreenshotLand" + i, "");
                }
            } else {
                mJsonData = null;
            }
            mArrayJsonData.set(j, mJsonData);
        }
        //If nothing was downloaded or first position is null, assume nothing else is populated
        if (mArrayJsonData.isEmpty() || mArrayJsonData.get(0) == null) {
            mArrayJsonData = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Utils.DLog.i(TAG, "onCancel called");
        if (mImageLoader != null) {
            mImageLoader.cancel();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels image loading on the first back press only; held-key repeats are ignored. The
        // default handling then still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mImageLoader != null) {
                mImageLoader.cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        Global.unregister(this);
        // mImageLoader can still be null here if onCreate failed before creating it.
        if (mImageLoader != null) {
            mImageLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mGetAppButton) {
            // The store button needs a non-empty link; otherwise it shows the connection-required
            // toast instead.
            if (mArrayJsonData == null ||
                    mArrayJsonData.get(mPresentNumber - 1) == null ||
                    mArrayJsonData.get(mPresentNumber - 1).mLink == null ||
                    mArrayJsonData.get(mPresentNumber - 1).mLink.length() == 0) {
                Toast.makeText(this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
            } else {
                Utils.DLog.i(TAG(), "Going to app store. Link:" + Uri.parse(mArrayJsonData.get(mPresentNumber - 1).mLink));
                // The hit is attempted before the online check, so a store-view hit is attempted
                // even when the link cannot be opened.
                sendIdToServer(true);
                if (com.velneza.contrib.Utils.isOnline(this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mArrayJsonData.get(mPresentNumber - 1).mLink));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(i);
                } else {
                    Toast.makeText(this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                }
            }
        } else if (v == mFacebookButton) {
            String message = (String) getResources().getText(R.string.FACEBOOK_FEED_MESSAGE_APP_PAGE_FREE);
            // Formats the share text with the on-screen title and "Android", then replaces any
            // "%s" still present with the stored title.
            message = String.format(message, mTitle.getText(), "Android");
            message = message.replace("%s", mArrayJsonData.get(mPresentNumber - 1).mTitle);
            message += "\n\nhttp://links.example/valentine";
            com.velneza.contrib.tools.Utils.DLog.i(TAG(), "About to call FacebookConnect.postMessage");
            FacebookConnect.postMessage(this, message);
        } else if (v == mTwitterButton) {
            String message = (String) getResources().getText(R.string.FACEBOOK_FEED_MESSAGE_APP_PAGE_FREE);
            message = String.format(message, mTitle.getText(), "Android");
            message = message.replace("%s", mArrayJsonData.get(mPresentNumber - 1).mTitle);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.FACEBOOK_FEED_DESCRIPTION) + " http://links.example/valentine");
            intent.putExtra(Intent.EXTRA_TEXT, message + " http://links.example/valentine");
            intent.setType("text/plain");
            // Targets the com.twitter.android PostActivity directly. If that activity cannot be
            // started, the catch shows the not-supported toast instead of crashing.
            intent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
            try {
                startActivity(intent);
            } catch (Throwable e) {
                Log.e(TAG, "Twitter not supported or some other error");
                Toast.makeText(this, R.string.TWITTER_NOT_SUPPORTED, Toast.LENGTH_LONG).show();
            }
        } else if (v == mEmailButton) {
            String message = (String) getResources().getText(R.string.FACEBOOK_FEED_MESSAGE_APP_PAGE_FREE);
            message = String.format(message, mTitle.getText(), "Android");
            message = message.replace("%s", mArrayJsonData.get(mPresentNumber - 1).mTitle);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_SUBJECT, message);
            intent.putExtra(Intent.EXTRA_TEXT, message + " http://links.example/valentine");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // Wraps the send intent in a chooser titled with the Email string, so the user picks
            // the mail app.
            startActivity(Intent.createChooser(intent, this.getResources().getText(R.string.Email)));
        } else {
            Log.e(TAG, "Unrecognised button clicked on app page");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable, and onCreate casts it back to Integer.
        outState.putSerializable("presentNumber", mPresentNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.DLog.i(TAG, "onPause called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.DLog.i(TAG, "onResume called");
    }

    @Override
    public String TAG() {
        return TAG;
    }

    /**
     * Records a hit for this present's app on a background thread, because network calls cannot
     * run on the UI thread. true selects the store-view endpoint and appends open=1; false records
     * a page view.
     */
    private void sendIdToServer(boolean downloadedApp) {
        Utils.DLog.i(TAG, "sendIdToServer:" + downloadedApp);
        String date;
        Locale locale = Locale.getDefault();
        try {
            // The date is sent as yyyyMMdd; if formatting throws, a fixed fallback string is used.
            DateFormat dfm = new SimpleDateFormat("yyyyMMdd");
            Date now = new Date();
            date = dfm.format(now);
        } catch (Exception e) {
            date = "19910506";
            e.printStackTrace();
        }
        int version = 0;
        try {
            // The versionCode stays 0 if the package lookup fails.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlString;
        if (downloadedApp) {
            urlString = "http://stats.example/android/apps/valentines_day_countdown_2013/register_app_store_view.php?date=" +
                    date + "&present=" + mPresentNumber + "&applicationPackageID=" + mArrayJsonData.get(mPresentNumber - 1).mApplicationID +
                    "&lang=" + locale.getLanguage() + "&locale=" + locale.toString() + "&version=" + version +
                    "&udid=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "&open=1";
        } else {
            urlString = "http://stats.example/android/apps/valentines_day_countdown_2013/register_app_view.php?date=" +
                    date + "&present=" + mPresentNumber + "&applicationPackageID=" + mArrayJsonData.get(mPresentNumber - 1).mApplicationID +
                    "&lang=" + locale.getLanguage() + "&locale=" + locale.toString() + "&version=" + version +
                    "&udid=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        final String urlStringFinal = urlString;
        Utils.DLog.i(TAG, "Sending to server url: " + urlStringFinal);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(urlStringFinal);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Reading the response code makes the request happen; the code is only logged,
                    // and every exception is swallowed.
                    int responseCode = urlConnection.getResponseCode();
                    Utils.DLog.i(TAG, "ID post result: " + responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects whether or not the request succeeded.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
