/*
 * Shows a splash layout, then builds a grid of fourteen heart buttons, each opening a present
 * screen (ViewApp) once DoorLogic allows it. onCreate posts doNetwork after 2 s. doNetwork
 * registers the app and calls setupDoorsAndData, which either starts a DownloadAndParseJsonAppTask
 * when online or rebuilds the present list from per-present SharedPreferences when offline. A
 * finished download, or a usable cache, reaches taskEnd, which saves fresh data and calls
 * revealScreen. doNetwork also posts revealScreen after 5 s, and the created flag lets only the
 * first call build the screen. onResume waits for that flag before running onResume2, which wires
 * the hearts and starts HeartsAnimationTimer.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.crittercism.app.Crittercism;
import com.velneza.contrib.Utils;
import com.velneza.contrib.viewapp.DownloadAndParseJsonAppTask;
import com.velneza.contrib.viewapp.DownloadAndParseJsonResult;
import com.velneza.contrib.viewapp.JsonData;
import com.velneza.feedback.RegisterAppOpen;
import com.velneza.feedback.RegisterAppOpenStatistics;
import com.velneza.valentinesdaycountdown2013.Global;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.countdown.DoorLogic;
import com.velneza.valentinesdaycountdown2013.utils.HeartImageView;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Valentines extends RootActivity implements
        DialogInterface.OnCancelListener,
        DownloadAndParseJsonAppTask.DownloadAndParseJsonInterface, View.OnClickListener
{
	/**
	 * Returned by TAG() and used as the tag of every log call here.
	 */
	private static final String TAG = "Valentines";

	/**
	 * Created in revealScreen, so it is still null if onPause runs before the main layout is
	 * built; stopHeartsAnimation checks for that.
	 */
	private HeartsAnimationTimer heartsAnimationTimer;
	/**
	 * Set only when the user taps a present that is not loaded yet. taskEnd then shows the
	 * connection message only in that case, not after a background refresh.
	 * Once the data is saved, dataSuccesfullyUpdated opens the waiting present (mIntent).
	 */
	private boolean userIsWaitingForConnection = false;

	/**
	 * Splash image laid over the main layout and faded out. The heart click listener ignores taps
	 * while it is VISIBLE.
	 */
	private ImageView mTransitionImage;
	private Animation animationFadeOut;

	/**
	 * True once revealScreen has inflated the main layout. onResume2 sets it back to false when it
	 * returns to the splash, so the next revealScreen builds the screen again.
	 */
	private boolean created;
	/**
	 * Set by onResume when the screen is not built yet, so that revealScreen runs onResume2 itself
	 * once it has built it.
	 */
	private boolean onResumeWasDeferred;

	/**
	 * Hearts in order heartBtn1 to heartBtn14, so index i is button i+1. populateView stores i as
	 * each view's tag.
	 */
	private HeartImageView[] mHeartsBtns;

	private HeartImageView mHeartBtn1;
	private HeartImageView mHeartBtn2;
	private HeartImageView mHeartBtn3;
	private HeartImageView mHeartBtn4;
	private HeartImageView mHeartBtn5;
	private HeartImageView mHeartBtn6;
	private HeartImageView mHeartBtn7;
	private HeartImageView mHeartBtn8;
	private HeartImageView mHeartBtn9;
	private HeartImageView mHeartBtn10;
	private HeartImageView mHeartBtn11;
	private HeartImageView mHeartBtn12;
	private HeartImageView mHeartBtn13;
	private HeartImageView mHeartBtn14;


	private Chartboost chartboost; 

	/**
	 * ViewApp intent for a present tapped before its data was stored; dataSuccesfullyUpdated
	 * starts it once the download is saved.
	 */
	private Intent mIntent;
	/**
	 * Presents from the last download or from the cache. null means there is no usable cache.
	 */
	public ArrayList<JsonData> mArrayJsonData;
	/**
	 * The running download. doRefresh cancels the previous one before replacing it, and
	 * displayError and onCancel cancel and clear it.
	 */
	private DownloadAndParseJsonAppTask mTask;
	/**
	 * Shown only by doRefresh(true) and dismissed on success, on error or when the user cancels
	 * it.
	 */
	public ProgressDialog mLoadingDialog = null;
	/**
	 * Sent to the download task with the URL and saved under "lastModified" in cacheStatePref. An
	 * empty string means nothing is stored.
	 */
	public String mLastModified = null;

	private Button mLovemeterBtn;

	// Animation related
	private int heartAnimInterval = 2000; // milliseconds
	
	/**
	 * Static. revealScreen sets it so the first onResume2 after the screen is built does not
	 * replay the fade. onResume2 then clears it, so later resumes play the splash fade again.
	 */
	public static boolean skipSplashNextTime=false;
	


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Log.i(TAG(), "device density: " + Global.getDensity(this)); 
		
		// Runs before the 2 s delay, so the tutorial opens over the splash straight away.
		maybeShowTutorial();
	
		setupChartBoost();
			
		Handler handler = new Handler();
		// Delays network and registration work by 2 s so the splash is drawn first. A screen the
		// user has left by then does neither, so it is not registered after onDestroy.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) doNetwork(true);
			}
		}, 2000L);
		

		// This is the instance that onStart, onStop and onBackPressed forward to.
		cb = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		cb.onCreate(this, appId, appSignature, null);
		cb.startSession();

	}

	private Chartboost cb;
	
	/**
	 * firstResume is true from onCreate and false from onResume2 after a survey change.
	 * Registration and SDK start-up run only on the first call, while the data setup runs every
	 * time.
	 */
	private void doNetwork(boolean firstResume)
	{
		if (firstResume)
		{
			Global.register(this);
			Global.registerForPushIfNeeded(this);  
		}
		setupDoorsAndData();
		
		if (firstResume)
		{
			Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
			TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		}
		
		//wait for animations to complete before calling the revealScreen method
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
		
				revealScreen();
			}
		}, 5000L);
		
	}
	
	private void setupDoorsAndData()
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences cacheStatePref = getSharedPreferences("cacheStatePref", 0);
		mLastModified = cacheStatePref.getString("lastModified", "");
		// A forced refresh is only needed when something has been cached before.
		if (!mLastModified.equals("")) checkForceDownload();

		if (Utils.isOnline(this))
		{
			Log.i(TAG(), "We are online");
			// Background refresh with no loading dialog. The result comes back through taskEnd.
			doRefresh(false);
			
			// As we are online, we have obviously downloaded an update to the survey, reset any survey changed flag
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Valentines.this);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("surveyChanged", false);
			editor.commit();
		}
		else
		{
			Log.i(TAG(), "We are not online");
			displayDataFromCache();
		}
	}

	/**
	 * If this flag isn't set in shared preferences then show the tutorial.
	 */
	private void maybeShowTutorial()
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Valentines.this);
		if (!mPrefs.getBoolean("hasSeenTutorial",false))
		{
			// The tutorial opens on top of this activity. The flag is saved right after it starts,
			// so it is shown once even if the user leaves it early.
			Intent intent1 = new Intent(Valentines.this, Tutorial.class);
			startActivity(intent1);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("hasSeenTutorial", true);
			editor.commit();
			
		}
	}

	private synchronized void revealScreen()
	{
		// Guard that makes the build run once per splash. The 5 s timer and taskEnd both call this
		// method.
		if ((created == false))
		{
			setContentView(R.layout.activity_valentines);

			// fade out transition image
			mTransitionImage = (ImageView) findViewById(R.id.transitionImage);
			mTransitionImage.setImageDrawable(this.getResources().getDrawable(R.drawable.splash));
			animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.slowfadeoutanimation);
			animationFadeOut.setAnimationListener(animationOutListener);
			// The splash image fades out over the freshly inflated main layout, which gives a
			// smooth move from the splash layout.
			mTransitionImage.startAnimation(animationFadeOut);
			
			skipSplashNextTime = true;

			mHeartBtn1 = (HeartImageView) findViewById(R.id.heartBtn1);
			mHeartBtn2 = (HeartImageView) findViewById(R.id.heartBtn2);
			mHeartBtn3 = (HeartImageView) findViewById(R.id.heartBtn3);
			mHeartBtn4 = (HeartImageView) findViewById(R.id.heartBtn4);
			mHeartBtn5 = (HeartImageView) findViewById(R.id.heartBtn5);
			mHeartBtn6 = (HeartImageView) findViewById(R.id.heartBtn6);
			mHeartBtn7 = (HeartImageView) findViewById(R.id.heartBtn7);
			mHeartBtn8 = (HeartImageView) findViewById(R.id.heartBtn8);
			mHeartBtn9 = (HeartImageView) findViewById(R.id.heartBtn9);
			mHeartBtn10 = (HeartImageView) findViewById(R.id.heartBtn10);
			mHeartBtn11 = (HeartImageView) findViewById(R.id.heartBtn11);
			mHeartBtn12 = (HeartImageView) findViewById(R.id.heartBtn12);
			mHeartBtn13 = (HeartImageView) findViewById(R.id.heartBtn13);
			mHeartBtn14 = (HeartImageView) findViewById(R.id.heartBtn14);

			// View.setRotation needs Honeycomb or later
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				rotateHearts();
			}
			mHeartsBtns = new HeartImageView[] {
					mHeartBtn1,
					mHeartBtn2,
					mHeartBtn3,
					mHeartBtn4,
					mHeartBtn5,
					mHeartBtn6,
					mHeartBtn7,
					mHeartBtn8,
					mHeartBtn9,
					mHeartBtn10,
					mHeartBtn11,
					mHeartBtn12,
					mHeartBtn13,
					mHeartBtn14,
			};

			// Created here but started only by populateView, after click listeners are in place.
			heartsAnimationTimer = new HeartsAnimationTimer(heartAnimInterval, heartAnimInterval);

			created = true;

			// onResume ran before the screen was built - finish its work now
			if (onResumeWasDeferred)
			{
				onResume2();
			}
		}
	}

	/**
	 * Sets up Chartboost - data and all the appropriate calls.
	 * Important note: Chartboost needs to be set up inside onCreate.
	 */
	private void setupChartBoost()
	{		
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		// Create the Chartboost object
		chartboost = Chartboost.sharedChartboost();

		// Set up your Chartboost App ID and App Signature
		String chartboostAppId = "YOUR_CHARTBOOST_APP_ID";
		String chartboostAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

		// onCreate should be called on launch
		chartboost.onCreate(this, 
			    chartboostAppId,
			    chartboostAppSignature,
			    null);

		chartboost.startSession();
	}

	/**
	 * Date.getDate() returns the day of the month, 1 to 31. If that is greater than the number of
	 * downloaded presents (for example the 5th with 4 stored), the stored lastModified is dropped
	 * and the matching present slots are wiped. saveDataToPref then writes them again on the next
	 * successful download.
	 */
	private void checkForceDownload()
	{
		Date now = new Date();
		int nowDate = now.getDate();
		int publishedDays = Global.getNumDoorsOpened(Valentines.this);
		if (nowDate > publishedDays)
		{
			mLastModified = "";
			SharedPreferences cacheStatePref = getSharedPreferences("cacheStatePref", 0);
			SharedPreferences.Editor cacheEditor = cacheStatePref.edit();
			// With SharedPreferences, putString with null removes the key, so the next read gets
			// the "" default.
			cacheEditor.putString("lastModified", null);
			cacheEditor.commit();
			for (int i = 0; i < Global.getNumDoorsOpened(Valentines.this); i++)
			{
				SharedPreferences appDataPref = this.getSharedPreferences("appPref"+(i+1), 0);
				int appPresentNo = appDataPref.getInt("appPresentNo",0);
				// Clears only slots whose stored present number matches the slot. getDataFromPref
				// uses the same test to decide whether a slot is valid.
				if (appPresentNo == (i+1))
				{
					SharedPreferences.Editor pedit1 = appDataPref.edit();
					pedit1.clear();
					pedit1.commit();                	
				}
			}
		}
	}

	/**
	 * Implementing DownloadAndParseJsonInterface
	 */
	@Override
	public void taskEnd(DownloadAndParseJsonResult result)
	{
		// A null result falls back to the cache. displayDataFromCache calls back here only with a
		// non-null result, so this cannot loop.
		if (result != null)
		{
			mArrayJsonData = result.mArrayJsonData;
			mLastModified = result.mLastModified;
			if (mArrayJsonData != null)
			{
				// Write to cache
				if (result.mError == false)
				{
					dataSuccesfullyUpdated();
				}
				else // error occurred in downloading with code
				{
					// With an error and data both present, only the message is shown.
					// mArrayJsonData keeps the data, but it is not written to preferences.
					if (result.mErrorMsg != null && result.mErrorMsg.length() > 0)
					{
						displayError(result.mErrorMsg);
					}
				}
			}
			else if (userIsWaitingForConnection)
			{
				// mArrayJsonData is null here
				userIsWaitingForConnection = false;
				displayError((String) getResources().getText(R.string.CONNECTION_REQUIRED_MESSAGE));
			}
		}
		else
		{
			displayDataFromCache();
		}
		
		// Called after every outcome, including errors, so the splash never stays up. The created
		// guard stops it rebuilding after the first time.
		revealScreen();

	}

	/**
	 * Order matters: close the dialog, persist the data, then open the waiting present. The door
	 * is marked open before startActivity, so the heart shows as opened on return.
	 */
	public void dataSuccesfullyUpdated()
	{
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		saveDataToPref();
		if (userIsWaitingForConnection)
		{
			userIsWaitingForConnection = false;
			DoorLogic.setDoorOpen(Valentines.this, mIntent.getIntExtra("presentNumber", 0), true);
			startActivity(mIntent);
		}
	}

	private void populateView()
	{
		
		// hide transition image
		mTransitionImage.setVisibility(View.INVISIBLE);
		// Listeners and the today-heart state are applied again on every onResume2, so door state
		// changes since the last visit show up.
		for (int i = 0; i < mHeartsBtns.length; i++)
		{
			// nextUnopenedDoor is 1-based. A return of 3 marks index 2, which is heartBtn3, as
			// today's heart.
			if( i == (DoorLogic.nextUnopenedDoor(Valentines.this)-1))
			{
				mHeartsBtns[i].setTodayHeart();		
			}
			mHeartsBtns[i].setOpened(DoorLogic.doorOpen(Valentines.this, i+1));
			
			mHeartsBtns[i].setTag(i);
			mHeartsBtns[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mTransitionImage.getVisibility() != View.VISIBLE)
					{
						Log.i(TAG(), "Inner click listener");

						int itemID = (Integer) v.getTag();
						// The button index and the present number are separate. DoorLogic maps one
						// to the other.
						int presentNumber = DoorLogic.presentNumberOfButton(Valentines.this, itemID);

						// check that this button is allowed to be opened i.e. we aren't opening it early!
						if (DoorLogic.doorAllowed(presentNumber))
						{
							// true if app+data has been obtained or cached
							if (DoorLogic.presentLoaded(Valentines.this, presentNumber))
							{
								DoorLogic.setDoorOpen(Valentines.this, presentNumber, true);

								Intent intent1 = new Intent(Valentines.this, ViewApp.class);

								intent1.putExtra("presentNumber", presentNumber);
								Valentines.this.startActivity(intent1);
								Utils.DLog.i(TAG(), "***Opening present " + presentNumber + "***");
							}
							else
							{
								// Kept in a field because the present opens later, from
								// dataSuccesfullyUpdated, after the blocking download finishes.
								mIntent = new Intent(Valentines.this, ViewApp.class);
								mIntent.putExtra("presentNumber", presentNumber);
								userIsWaitingForConnection = true;
								doRefresh(); // display loading dialogue and download the data again
							}
						}
						else
						{
							String aMsg;
					        Random rand = new Random();
					        // nextInt(8) gives 0 to 7. 0 falls to the default (title 1) and 1 to 7
					        // pick titles 2 to 8, so each of the eight titles is equally likely.
					        int randomNum = rand.nextInt((8));
					        switch (randomNum)
					        {
					        case 1:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_2);
					        break;
					        case 2:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_3);
					        	break;
					        case 3:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_4);
					        	break;
					        case 4:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_5);
					        	break;
					        case 5:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_6);
					        	break;
					        case 6:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_7);
					        	break;
					        case 7:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_8);
					        	break;
					        default:
					        	aMsg = getString(R.string.EARLY_ATTEMPT_TITLE_1);
					        	break;
					        }
							aMsg += "\n\n" + getString(R.string.EARLY_ATTEMPT_MESSAGE);
							Toast.makeText(Valentines.this, aMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		// Timer starts after every heart has its listener and state.
		startHeartsAnimation();
	}

	/**
	 * Start animating the hearts 
	 */
	private void startHeartsAnimation()
	{
		heartsAnimationTimer.start();
	}

	/**
	 * stop animating the hearts 
	 */
	private void stopHeartsAnimation()
	{
		if (heartsAnimationTimer != null)
		{
			heartsAnimationTimer.cancel();
		}
	}

	/**
	 * Item i of the download goes to preference file "appPref"+(i+1). Together with cacheStatePref
	 * and downloadedState, these files are the cache that getDataFromPref reads back.
	 */
	private void saveDataToPref()
	{
		for (int i = 0; i < mArrayJsonData.size(); i++)
		{
			SharedPreferences appDataPref = this.getSharedPreferences("appPref"+(i+1), 0);
			int appPresentNo = appDataPref.getInt("appPresentNo", 0);
			// Only empty slots (appPresentNo 0) are written, so an already cached present is kept.
			// checkForceDownload clears slots to let them be rewritten.
			if (appPresentNo == 0)
			{
				SharedPreferences.Editor pedit1 = appDataPref.edit();
				pedit1.putString("appId", mArrayJsonData.get(i).mApplicationID);
				pedit1.putString("appTitle", mArrayJsonData.get(i).mTitle);
				pedit1.putString("appDev", mArrayJsonData.get(i).mDeveloper);
				pedit1.putString("appDesc", mArrayJsonData.get(i).mDescription);
				pedit1.putString("appWhyWeLikeIt", mArrayJsonData.get(i).mWhyWeLikeIt);
				// Doubles are stored as strings. getDataFromPref parses them back and uses 0.0 if
				// parsing fails.
				pedit1.putString("appCurPrice", Double.toString(mArrayJsonData.get(i).mCurrentPrice));
				pedit1.putString("appOrigPrice", Double.toString(mArrayJsonData.get(i).mOriginalPrice));
				pedit1.putString("appIconURL", mArrayJsonData.get(i).mIconURL);
				pedit1.putString("appUserRating", Double.toString(mArrayJsonData.get(i).mUserRating));
				pedit1.putInt("appRatingCount", mArrayJsonData.get(i).mUserRatingCount);
				pedit1.putString("appLink", mArrayJsonData.get(i).mLink);
				pedit1.putInt("appPresentNo", mArrayJsonData.get(i).mPresentNumber);
				// Screenshots are stored under indexed keys from 0. The reader counts keys until
				// the first empty one.
				for (int j = 0; j < mArrayJsonData.get(i).mScreenshots.length; j++)
				{
					pedit1.putString("appScreenshot" + j, mArrayJsonData.get(i).mScreenshots[j]);
				}
				for (int k = 0; k < mArrayJsonData.get(i).mScreenshotsLandscape.length; k++)
				{
					pedit1.putString("appScreenshotLand" + k, mArrayJsonData.get(i).mScreenshotsLandscape[k]);
				}
				Boolean test = pedit1.commit();
				Log.i(TAG(), test.toString());
			}

			Log.i(TAG(), appDataPref.toString());
		}

		SharedPreferences cacheStatePref = getSharedPreferences("cacheStatePref", 0);
		SharedPreferences.Editor cacheEditor = cacheStatePref.edit();
		cacheEditor.putString("lastModified", mLastModified);
		cacheEditor.commit();

		SharedPreferences downloadedStatePref = getSharedPreferences("downloadedState", 0);
		SharedPreferences.Editor downloadedStateEditor = downloadedStatePref.edit();
		// Stores the last item's present number as the download count. The list must not be empty
		// here, or get(size-1) throws.
		downloadedStateEditor.putInt("numDoorsOpened", mArrayJsonData.get(mArrayJsonData.size()-1).mPresentNumber);
		downloadedStateEditor.commit();

	}

	/**
	 * Rebuilds mArrayJsonData for slots 1 to Global.getNumDoorsOpened, reusing existing JsonData
	 * objects where the list is long enough.
	 */
	private void getDataFromPref()
	{
		if (mArrayJsonData == null)
		{
			mArrayJsonData = new ArrayList<JsonData>();
		}

		for (int i = 0; i < Global.getNumDoorsOpened(this); i++)
		{
			JsonData mJsonData = null;
			// create new JsonData object if it doesn't exist with entry i
			if (mArrayJsonData.size() <= i)
			{
				mJsonData = new JsonData();
				mArrayJsonData.add(i, mJsonData);
			}
			else
			{
				mJsonData = mArrayJsonData.get(i);
			}

			SharedPreferences appDataPref = this.getSharedPreferences("appPref"+(i+1), 0);
			int appPresentNo = appDataPref.getInt("appPresentNo", 0);
			// A slot counts only if its stored number equals its position. A cleared or missing
			// file reads 0 and fails this test.
			if (appPresentNo == (i+1))
			{
				mJsonData.mApplicationID = appDataPref.getString("appId", "");
				mJsonData.mTitle = appDataPref.getString("appTitle", "");
				mJsonData.mDeveloper = appDataPref.getString("appDev", "");
				mJsonData.mDescription = appDataPref.getString("appDesc", "");
				mJsonData.mWhyWeLikeIt = appDataPref.getString("appWhyWeLikeIt", "");
				try
				{
					mJsonData.mCurrentPrice = Double.parseDouble(appDataPref.getString("appCurPrice", "0.0"));
				}
				catch(NumberFormatException n)
				{
					mJsonData.mCurrentPrice = 0.0;
				}
				try
				{
					mJsonData.mOriginalPrice = Double.parseDouble(appDataPref.getString("appOrigPrice", "0.0"));
				}
				catch(NumberFormatException n)
				{
					mJsonData.mOriginalPrice = 0.0;
				}
				mJsonData.mIconURL = appDataPref.getString("appIconURL", "");
				try
				{
					mJsonData.mUserRating = Double.parseDouble(appDataPref.getString("appUserRating", "0.0"));
				}
				catch(NumberFormatException n)
				{
					mJsonData.mUserRating = 0.0;
				}
				mJsonData.mUserRatingCount = appDataPref.getInt("appRatingCount", 0);
				mJsonData.mLink = appDataPref.getString("appLink", "");
				mJsonData.mPresentNumber = appDataPref.getInt("appPresentNo", 0);

				// count the stored screenshots
				int noOfScreenshots = 0;
				int p = 0;
				while (p != -1)
				{
					if (appDataPref.getString("appScreenshot"+p, "").length() > 0)
					{
						p++;
						noOfScreenshots = p;
					}
					else
					{
						p = -1;
					}
				}
				mJsonData.mScreenshots = new String[noOfScreenshots];
				for (int k = 0; k < mJsonData.mScreenshots.length; k++)
				{
					mJsonData.mScreenshots[k] = appDataPref.getString("appScreenshot" + k, "");
				}
				int noOfLandscapeScreenshots = 0;
				int q = 0;
				while (q != -1)
				{
					if (appDataPref.getString("appScreenshotLand"+q, "").length() > 0)
					{
						q++;
						noOfLandscapeScreenshots = q;
					}
					else
					{
						q = -1;
					}
				}
				mJsonData.mScreenshotsLandscape = new String[noOfLandscapeScreenshots];
				for (int l = 0; l < mJsonData.mScreenshotsLandscape.length; l++)
				{
					mJsonData.mScreenshotsLandscape[l] = appDataPref.getString("appScreenshotLand" + l, "");
				}

			}
			else
			{
				// An invalid slot stays in the list as null, which keeps later indices matched to
				// their slot numbers.
				mJsonData = null;
			}
			mArrayJsonData.set(i, mJsonData);
		}

		// No downloaded door, or a missing first present, is treated as no cache at all; callers
		// test for null.
		if (mArrayJsonData.isEmpty() || mArrayJsonData.get(0) == null)
		{
			mArrayJsonData = null;
		}
	}

	/**
	 * Cancel data refresh task and display toast with error message.
	 * Hide updating indicator.
	 * @param aErrorMsg
	 */
	public void displayError(String aErrorMsg)
	{
		Log.i(TAG(), "displayError running");
		if (mTask != null)
		{
			mTask.cancel(true);
			mTask = null;
		}

		// An empty message skips the toast but still closes the loading dialog.
		if (aErrorMsg.length() > 0)
		{
			Toast.makeText(this, aErrorMsg, Toast.LENGTH_LONG).show();
		}

		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	public void displayDataFromCache()
	{
		// On return, mArrayJsonData is either null or starts with a cached present.
		getDataFromPref();
		if (mArrayJsonData == null)
		{
			Log.e(TAG(), "CONNECTION REQUIRED");
			displayError((String) getResources().getText(R.string.CONNECTION_REQUIRED_MESSAGE));
		}
		else
		{
			// Wraps the cache in a result so the cached data takes the same taskEnd path as a
			// download, including revealScreen.
			DownloadAndParseJsonResult result = new DownloadAndParseJsonResult();
			result.mArrayJsonData = mArrayJsonData;
			result.mLastModified = mLastModified;
			taskEnd(result);
		}
	}
	
	/**
	 * ProgressBar for network activity canceled
	 */
	@Override
	public void onCancel(DialogInterface arg0)
	{
		Log.i(TAG(), "onCancel called");
		if (mTask != null)
		{
			mTask.cancel(true);
			mTask = null;
		}

		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// if the screen isn't built yet, set a flag here and let revealScreen() finish the resume
		if (created == true)
		{
			onResume2();
		}
		else
		{
			onResumeWasDeferred = true;
		}
	}

	public void onResume2()
	{
		
	    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Valentines.this);
	    
	    
	    // if the survey has changed: show the splash screen again and redo data setup. Offline the
	    // feed can't be fetched: the flag waits for a resume online.
	    if (mPrefs.getBoolean("surveyChanged", false) && Utils.isOnline(this))
	    {
	    	// Back to the splash layout. created is reset so doNetwork's delayed revealScreen
	    	// builds the main layout again.
	    	setContentView(R.layout.splash);
	    	created = false;
	    	doNetwork(false);
	    	
	    }
	    
	    if (!skipSplashNextTime)
	    {
			mTransitionImage.setImageDrawable(this.getResources().getDrawable(R.drawable.splash));
			animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.slowfadeoutanimation);
			animationFadeOut.setAnimationListener(animationOutListener);
			mTransitionImage.startAnimation(animationFadeOut);
	    }
	    skipSplashNextTime = false;
	    
		Log.e(TAG(), "+++Intent:" + this.getIntent());
		// cancelAll removes every notification this app has posted once the main page is shown.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		// Re-wires the hearts and restarts the animation timer each time the page resumes.
		populateView();
		
		// Counted before the report, which sends it as viewsSinceLastPopup.
		RegisterAppOpenStatistics.userHasSeenMainPage(this);
		RegisterAppOpen.registerAppOpen(this);

		Utils.DLog.i(TAG(), "onResume called");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cancels the timer so onFinish does not keep animating hearts while the page is hidden.
		stopHeartsAnimation();
		Utils.DLog.i(TAG(), "onPause called");
	}

	@Override
	public void onDestroy ()
	{
		// Pairs with Global.register in the first doNetwork.
		Global.unregister(this);
		super.onDestroy();
	}



	/**
	 * Blocking form used by heart taps. It shows a loading dialog the user can cancel.
	 */
	public void doRefresh()
	{
		doRefresh(true);
	}
	
	public void doRefresh(boolean showLoadingDialogue)
	{
		if (mTask != null)
		{
			mTask.cancel(true);
		}
		mTask = new DownloadAndParseJsonAppTask();
		mTask.setListener(this);
		// Runs the download with the data URL and the last-modified value. The task reports to
		// taskEnd through the listener set above.
		mTask.execute(Global.dataURLWithArguments(this.getApplicationContext()), mLastModified);

		if (mLoadingDialog!=null)
		{
			mLoadingDialog.cancel();
			mLoadingDialog = null;
		}
		
		if (showLoadingDialogue)
		{
		// Indeterminate and cancelable, with this activity as its OnCancelListener.
		mLoadingDialog = ProgressDialog.show(this, "", this.getResources().getText(R.string.Loading___), true, true, this);
		}
		
	}

	public Animation.AnimationListener animationOutListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// GONE and a null drawable release the splash bitmap once the fade ends. Both GONE and
			// INVISIBLE let heart taps through, since the click check is only != VISIBLE.
			mTransitionImage.setVisibility(View.GONE);
			mTransitionImage.setImageDrawable(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			// Makes the image visible at the start of each fade, including replays from onResume2
			// after populateView has hidden it.
			mTransitionImage.setVisibility(View.VISIBLE);
		}
	};

	private void randomlyAnimateHearts()
	{
		Random rn = new Random();
		int n = 14;
		int m = 0;
		// nextInt(14) gives an index from 0 to 13. A draw of 4 animates heartBtn5.
		int randomNum = rn.nextInt(n-m) + m;
		int todayHeart = DoorLogic.getTodayPresentNumber() - 1 ; // zero-based index of today's heart

		// if we pick todayHeart and its not open, choose again
		if ((randomNum == todayHeart) && (DoorLogic.doorOpen(this, randomNum+1) == false))
		{
			randomlyAnimateHearts();
		}
		else
		{
			mHeartsBtns[randomNum].startAnim();
			// Restarting the timer keeps the cycle going, one heart per interval, until onPause
			// cancels it.
			heartsAnimationTimer.start(); // restart timer
		}
	}

	private void rotateHearts()
	{
		// Fixed tilts in degrees. Values near 360 lean the other way, so 345 is the same as -15.
		mHeartBtn1.setRotation(8f);
		mHeartBtn9.setRotation(355f);
		mHeartBtn7.setRotation(345f);
		mHeartBtn5.setRotation(11f);
		mHeartBtn3.setRotation(345f);
		mHeartBtn13.setRotation(350f);
		mHeartBtn14.setRotation(10f);
		mHeartBtn11.setRotation(12f);
		mHeartBtn6.setRotation(12f);
		mHeartBtn2.setRotation(10f);
		mHeartBtn10.setRotation(15f);
		mHeartBtn12.setRotation(345f);
		mHeartBtn8.setRotation(345f);
		mHeartBtn4.setRotation(15f);
	}

	/**
	 * Countdown whose length equals its tick, so only onFinish does anything and each finish picks
	 * the next heart.
	 */
	public class HeartsAnimationTimer extends CountDownTimer
	{
		public HeartsAnimationTimer(long startTime, long interval)
		{
			super(startTime, interval);
		}

		@Override
		public void onFinish()
		{
			Log.i(TAG(), "HeartsAnimationTimer");
			randomlyAnimateHearts();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}



	@Override
	public String TAG() {
		return TAG;
	}

	@Override
	public void onClick(View v) {

	}
	
	  @Override
	  protected void onStart() {
	    super.onStart();
	    this.cb.onStart(this);
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	    this.cb.onStop(this);
	  }
	  
	    @Override
	    public void onBackPressed() {
	        if (this.cb.onBackPressed())
	            return;
	        else
	            super.onBackPressed();
	    }
}
