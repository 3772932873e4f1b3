/*
 * Base for the app's screens that ties each lifecycle step to the shared MusicPlayer, Flurry
 * analytics and Global registration: onStart registers and opens a session, onResume stamps the
 * load time and resumes music, onPause pauses music, onStop ends the session and onDestroy
 * unregisters. On every prepare, the options menu's mute, unmute and info items are stored in
 * static fields, and onOptionsItemSelected compares against those fields. Subclasses supply TAG()
 * for event names and may override infoEnabled and layoutFinished.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.flurry.android.FlurryAgent;
import com.velneza.contrib.info.DiscoverApps;
import com.velneza.contrib.tools.Utils;
import com.velneza.valentinesdaycountdown2013.Global;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.utils.MusicPlayer;

public abstract class RootActivity extends Activity {
	public abstract String TAG();

	protected boolean mResumed;
	/**
	 * Wall-clock time of the last onResume, which makeFlurrySuffix measures from.
	 */
	private long mTimeLoaded;

	protected boolean infoEnabled() {
		return true;
	}

	/**
	 * Static, so all screens share the items of whichever menu was prepared last; item selection
	 * matches by identity against them.
	 */
	public static MenuItem MUTEBUTTON;
	public static MenuItem UNMUTEBUTTON;
	public static MenuItem INFOBUTTON;

	private boolean mLayoutFinished = false;

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.globalmenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MUTEBUTTON = menu.findItem(R.id.mute);
		UNMUTEBUTTON = menu.findItem(R.id.unmute);
		INFOBUTTON = menu.findItem(R.id.info);

		FlurryAgent.onEvent("Menu" + makeFlurrySuffix());
		Global.playSound(this, R.raw.buttonclicksound);
		// Exactly one of mute and unmute shows, chosen by the player's current mute flag.
		MUTEBUTTON.setVisible(!MusicPlayer.isMuted());
		UNMUTEBUTTON.setVisible(MusicPlayer.isMuted());
		INFOBUTTON.setVisible(infoEnabled());
		return true;
	}

	@Override
	protected void onStart() {
		Global.register(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("Loading page " + TAG());
		FlurryAgent.onPageView();
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		MusicPlayer.pauseActivity(this);
		FlurryAgent.onEvent("Pausing page " + makeFlurrySuffix());
		mResumed = false;

		super.onPause();
		System.gc();
	}

	/**
	 * Appends the milliseconds since the last onResume to the tag; for example, TAG "Music"
	 * resumed at 1000 and called at 4500 gives "Music (3500)". Before the first resume mTimeLoaded
	 * is 0, so the number is the current epoch time.
	 */
	public final String makeFlurrySuffix() {
		long timeRunning = System.currentTimeMillis() - mTimeLoaded;
		return TAG() + " (" + timeRunning + ")";
	}

	@Override
	protected void onResume() {
		mTimeLoaded = System.currentTimeMillis();
		FlurryAgent.onEvent("Resuming page " + TAG());
		mResumed = true;
		MusicPlayer.resumeActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Global.unregister(this);
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.DLog.e(TAG(), TAG() + "onCreate");
		MusicPlayer.setIgnoreNextPauseActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		if (item == MUTEBUTTON) {
			MusicPlayer.setMuted(true);
			Global.playSound(this, R.raw.buttonclicksound);
		} else if (item == UNMUTEBUTTON) {
			MusicPlayer.setMuted(false);
			Global.playSound(this, R.raw.buttonclicksound);
		} else if (item == INFOBUTTON) {
			startActivity(new Intent(this, Info.class));
			Global.playSound(this, R.raw.buttonclicksound);
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	public static final void move(View v, int x, int y) {
		// The view must sit in an AbsoluteLayout, or this cast throws ClassCastException.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		params.x = x;
		params.y = y;

		v.setLayoutParams(params);
	}

	public static final void size(View v, int width, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = width;
		params.height = height;
		v.setLayoutParams(params);
	}

	public static final void size(View v, int wh) {
		size(v, wh, wh);
	}

	/** Called on the UI thread after onWindowFocusChanged to allow custom layouts to work properly **/
	public void layoutFinished() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The click sound plays for every key, including keys this method does not handle.
		Global.playSound(this, R.raw.buttonclicksound);

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startActivity(new Intent(this, DiscoverApps.class));
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here: the flag on Valentines is set before finishing, and the
			// default back handling never runs.
			Valentines.skipSplashNextTime = true;
			finish();
			return true;
		}
		// False lets all other keys reach the default handling.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// layoutFinished runs only the first time this instance's window gains focus; later focus
		// changes are ignored.
		if (hasFocus && !mLayoutFinished) {
			layoutFinished();
			mLayoutFinished = true;
		}
	}
}
