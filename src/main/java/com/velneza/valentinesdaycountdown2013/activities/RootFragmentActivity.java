/*
 * Gives screens built on the support FragmentActivity the same lifecycle wiring as RootActivity.
 * Global registration and a Flurry session wrap onStart and onStop, MusicPlayer resume and pause
 * wrap onResume and onPause, and a load time is kept for event suffixes. Unlike RootActivity, it
 * has no key handling and makes no setIgnoreNextPauseActivity call in onCreate.
 * onPauseWithoutStoppingMusic offers a pause path that leaves MusicPlayer untouched.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.flurry.android.FlurryAgent;
import com.velneza.valentinesdaycountdown2013.Global;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.utils.MusicPlayer;

/**
 * FragmentActivity counterpart of RootActivity. Menu items are captured once when the menu is
 * created. Preparing the menu never toggles visibility. Mute and unmute change the music as on
 * RootActivity, then play the click sound.
 */
public abstract class RootFragmentActivity extends FragmentActivity {
	public abstract String TAG();

	protected boolean mResumed;
	private long mTimeLoaded;

	/**
	 * Static and set each time any such activity creates its menu, so selection compares against
	 * the most recently created menu's items.
	 */
	public static MenuItem MUTEBUTTON;
	public static MenuItem UNMUTEBUTTON;
	public static MenuItem INFOBUTTON;
	private boolean mLayoutFinished = false;

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.globalmenu, menu);
		MUTEBUTTON = menu.findItem(R.id.mute);
		UNMUTEBUTTON = menu.findItem(R.id.unmute);
		INFOBUTTON = menu.findItem(R.id.info);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, logging the event and playing the click sound; returning
		// true lets the menu show.
		FlurryAgent.onEvent("Menu" + makeFlurrySuffix());
		Global.playSound(this, R.raw.buttonclicksound);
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
	 * Meant for a subclass's onPause to call in place of super.onPause: it repeats the analytics
	 * and flag steps but skips MusicPlayer.pauseActivity, and its super.onPause goes straight to
	 * FragmentActivity.
	 */
	protected void onPauseWithoutStoppingMusic() {
		FlurryAgent.onEvent("Pausing page " + makeFlurrySuffix());
		mResumed = false;
		super.onPause();
		System.gc();
	}

	/**
	 * Appends the elapsed milliseconds since the last onResume to the tag; for example, resumed at
	 * 2000 and called at 2750 gives "Tutorial (750)".
	 */
	public final String makeFlurrySuffix() {
		long timeRunning = System.currentTimeMillis() - mTimeLoaded;
		return TAG() + " (" + timeRunning + ")";
	}

	@Override
	protected void onResume() {
		// Here the player resumes before the load time is stamped, the reverse of RootActivity's
		// order.
		MusicPlayer.resumeActivity(this);
		mTimeLoaded = System.currentTimeMillis();
		FlurryAgent.onEvent("Resuming page " + TAG());
		mResumed = true;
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
		// The view's params must be AbsoluteLayout.LayoutParams, or the cast throws.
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
	public void onWindowFocusChanged(boolean hasFocus) {
		// Calls layoutFinished only on this instance's first focus gain.
		if (hasFocus && !mLayoutFinished) {
			layoutFinished();
			mLayoutFinished = true;
		}
	}
}
