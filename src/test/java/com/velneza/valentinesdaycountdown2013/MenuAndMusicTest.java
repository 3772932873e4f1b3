/*
 * Each test starts a fresh Device and drives screens by calling their menu, key and click handlers
 * directly. openMenu builds a MenuBuilder and runs create then prepare; soundPool reaches Global's
 * SoundManager and its pool through reflection, and playing reads MusicPlayer's shared
 * MediaPlayer. LoadingSoundPool replaces the shadow pool in two tests, so samples play only after
 * their load is reported and stream ids differ from sample ids. The timing test relies on Device's
 * 1000 ms media length.
 */
package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.velneza.contrib.info.DiscoverApps;
import com.velneza.contrib.tools.SoundManager;
import com.velneza.valentinesdaycountdown2013.activities.Info;
import com.velneza.valentinesdaycountdown2013.activities.Music;
import com.velneza.valentinesdaycountdown2013.activities.Tutorial;
import com.velneza.valentinesdaycountdown2013.utils.MusicPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The options menu and keys, the info page, the music page and background music. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndMusicTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.start();
	}

	/** Opens the options menu as the window does, and returns it. */
	private static Menu openMenu(Activity screen) {
		Menu menu = new MenuBuilder(screen);
		// Create runs before prepare, as in the window's order, so prepare sees the items create
		// added.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The pool behind Global's sound effects. */
	private static ShadowSoundPool soundPool() {
		// sSoundManager is null before any screen has registered, so call this only while a screen
		// lives.
		SoundManager sounds = ReflectionHelpers.getStaticField(Global.class, "sSoundManager");
		SoundPool pool = ReflectionHelpers.getField(sounds, "mSoundPool");
		return shadowOf(pool);
	}

	private static boolean clickSoundPlayed() {
		// wasResourcePlayed asks the shadow pool whether a play of that raw resource was recorded.
		return soundPool().wasResourcePlayed(R.raw.buttonclicksound);
	}

	private static boolean playing() {
		MediaPlayer player = MusicPlayer.self.mMediaPlayer;
		// A null player, as after the last pause, counts as silent.
		return player != null && player.isPlaying();
	}

	@Test
	public void menuMutesAndUnmutesTheMusicWithAClickAndKeysNavigate() {
		Info screen = Robolectric.buildActivity(Info.class).setup().get();
		assertTrue(playing());

		Menu menu = openMenu(screen);
		assertTrue(menu.findItem(R.id.mute).isVisible());
		assertFalse(menu.findItem(R.id.unmute).isVisible());
		assertFalse(menu.findItem(R.id.info).isVisible());
		// Opening the menu has already played the click sound.
		assertTrue(clickSoundPlayed());
		screen.onOptionsItemSelected(menu.findItem(R.id.mute));
		assertFalse(playing());
		// Muting is kept in musicPreferences, so it outlasts the screen.
		assertTrue(app.getSharedPreferences("musicPreferences", 0).getBoolean("muted", false));

		menu = openMenu(screen);
		assertTrue(menu.findItem(R.id.unmute).isVisible());
		screen.onOptionsItemSelected(menu.findItem(R.id.unmute));
		assertTrue(playing());
		assertFalse(app.getSharedPreferences("musicPreferences", 0).getBoolean("muted", true));

		screen.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(DiscoverApps.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	/**
	 * A pool that, as on a device, plays nothing until its sample's load has been reported, and
	 * numbers its streams apart from its samples.
	 */
	@Implements(SoundPool.class)
	public static class LoadingSoundPool extends ShadowSoundPool {
		/**
		 * Sample ids whose load completion has passed through the wrapped listener.
		 */
		private final Set<Integer> loaded = new HashSet<Integer>();
		/**
		 * Stream ids handed to stop, in order; nothing is really stopped.
		 */
		final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		@Override
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			// Wraps the app's listener so the sample is marked loaded before the app hears of it,
			// letting a play issued from the callback succeed.
			super.setOnLoadCompleteListener((pool, sampleId, status) -> {
				loaded.add(sampleId);
				listener.onLoadComplete(pool, sampleId, status);
			});
		}

		@Implementation
		@Override
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
			// Unloaded samples return 0, SoundPool's failure value; loaded ones return 100 times
			// the base stream id plus the sample id, so sample 1 with base stream 1 gives 101.
			return loaded.contains(soundId) ? 100 * super._play(soundId, left, right, priority, loop, rate, playerId) + soundId : 0;
		}

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	@Test
	@Config(shadows = LoadingSoundPool.class)
	public void aKeyPressedWhileTheClickLoadsPlaysItOnceLoaded() {
		Info screen = Robolectric.buildActivity(Info.class).setup().get();
		// The click is asked for before its sample has loaded, so nothing plays yet.
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(clickSoundPlayed());

		// Reporting the load makes SoundManager play the click it was asked for earlier.
		soundPool().notifyResourceLoaded(R.raw.buttonclicksound, true);
		assertTrue(clickSoundPlayed());
	}

	@Test
	@Config(shadows = LoadingSoundPool.class)
	public void aLoopRequestedWhileLoadingPlaysUnderItsOwnIndexAndMutingStopsIt() {
		SoundManager sounds = new SoundManager(app, false);
		// Index 7 is SoundManager's key, while the pool gives this first sample id 1, so the two
		// numberings differ.
		sounds.addSound(7, R.raw.buttonclicksound);
		sounds.playLoopedSound(7);
		LoadingSoundPool pool = Shadow.extract(ReflectionHelpers.getField(sounds, "mSoundPool"));
		assertFalse(pool.wasResourcePlayed(R.raw.buttonclicksound));

		pool.notifyResourceLoaded(R.raw.buttonclicksound, true);
		// A loop of -1 is SoundPool's endless loop.
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.buttonclicksound).get(0).loop);
		sounds.setMuted(true);
		// Muting stops stream 101, the id play returned, not index 7 or sample id 1.
		assertEquals(Arrays.asList(101), pool.stopped);
	}

	@Test
	public void fragmentScreensMuteAndUnmuteToo() {
		Tutorial screen = Robolectric.buildActivity(Tutorial.class).setup().get();
		// Tutorial's menu handlers mute and unmute the same MusicPlayer as the other screens.
		screen.onOptionsItemSelected(openMenu(screen).findItem(R.id.mute));
		assertTrue(MusicPlayer.isMuted());
		assertFalse(playing());

		screen.onOptionsItemSelected(openMenu(screen).findItem(R.id.unmute));
		assertFalse(MusicPlayer.isMuted());
		assertTrue(playing());
	}

	@Test
	public void rateRowOpensTheStoreAndIsRecordedOrToastsOffline() {
		Info screen = Robolectric.buildActivity(Info.class).setup().get();
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.mainlayout);
		// The info layout has 20 child rows; index 4 is the rate row.
		assertEquals(20, rows.getChildCount());

		rows.getChildAt(4).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.velneza.valentinesdaycountdown2013", store.getDataString());
		// A rating is counted in activityStats under hasDone[MVRate].
		assertEquals(1, app.getSharedPreferences("activityStats", 0).getInt("hasDone[MVRate]", 0));

		Device.offline(app);
		rows.getChildAt(4).performClick();
		assertEquals(app.getString(R.string.CONNECTION_REQUIRED_MESSAGE), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Offline, the click toasts, starts nothing and leaves the count at 1.
		assertEquals(1, app.getSharedPreferences("activityStats", 0).getInt("hasDone[MVRate]", 0));
	}

	@Test
	public void tappingATrackPlaysAndLightsItAndNextAndPreviousWrap() {
		Music screen = Robolectric.buildActivity(Music.class).setup().get();

		screen.findViewById(R.id.song5Btn).performClick();
		// Track indexes count from 0, so song5 is index 4.
		assertEquals(4, MusicPlayer.currentOrLastPlayedTrackIndex());
		assertTrue(playing());
		assertEquals(R.drawable.music_cell_on, shadowOf(screen.findViewById(R.id.song5Icon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.music_cell_off, shadowOf(screen.findViewById(R.id.song1Icon).getBackground()).getCreatedFromResId());

		screen.findViewById(R.id.nextBtn).performClick();
		// Next from the last track, index 4, wraps to 0; previous from 0 wraps back to 4.
		assertEquals(0, MusicPlayer.currentOrLastPlayedTrackIndex());
		assertEquals(R.drawable.music_cell_on, shadowOf(screen.findViewById(R.id.song1Icon).getBackground()).getCreatedFromResId());
		screen.findViewById(R.id.prevBtn).performClick();
		assertEquals(4, MusicPlayer.currentOrLastPlayedTrackIndex());

		screen.findViewById(R.id.stopBtn).performClick();
		assertFalse(playing());
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.playBtn).getVisibility());
	}

	@Test
	public void musicCarriesAcrossScreensMovesOnAndStopsAfterTheLastPause() {
		ActivityController<Info> info = Robolectric.buildActivity(Info.class).setup();
		MediaPlayer player = MusicPlayer.self.mMediaPlayer;
		assertNotNull(player);

		// Pausing one screen while the next starts must not restart the music: after 600 ms the
		// same player is still in use.
		info.pause();
		ActivityController<Music> music = Robolectric.buildActivity(Music.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertSame(player, MusicPlayer.self.mMediaPlayer);

		// 600 + 450 = 1050 ms passes the 1000 ms length Device gives every source, so the player
		// moves on to track 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450)); // the 1 s track ends
		assertEquals(1, MusicPlayer.currentOrLastPlayedTrackIndex());
		assertTrue(playing());

		music.pause();
		// After the last pause the music keeps playing for at least 400 ms and is gone by 600 ms,
		// when the player is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(playing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(MusicPlayer.self.mMediaPlayer);
	}
}
