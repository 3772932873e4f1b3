/*
 * launch, shared with other test classes, starts the heart screen as the launcher would, lets
 * splash time pass on the paused clock and waits until the last heart exists; heartArt reads which
 * drawable resource a heart's background came from. The tests cover a first online launch, an
 * offline launch served from the cache an earlier launch left behind, and an offline launch with
 * nothing cached.
 */
package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velneza.valentinesdaycountdown2013.activities.Tutorial;
import com.velneza.valentinesdaycountdown2013.activities.Valentines;
import com.velneza.valentinesdaycountdown2013.countdown.DoorLogic;
import com.velneza.valentinesdaycountdown2013.utils.HeartImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launch, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.start();
	}

	/** Launches the heart screen from the launcher and lets the splash and the download run. */
	static ActivityController<Valentines> launch() throws Exception {
		ActivityController<Valentines> screen = Robolectric.buildActivity(Valentines.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Two seconds of looper time pass the splash; waitFor then lets the real-time download
		// finish until heartBtn14, the last heart, is in the layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Device.waitFor(() -> Device.showing(screen.get(), R.id.heartBtn14));
		return screen;
	}

	static int heartArt(Valentines screen, int id) {
		// getCreatedFromResId gives the resource id the background drawable was inflated from.
		return shadowOf(((HeartImageView) screen.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchShowsTutorialCachesTheFeedAndBuildsTheHearts() throws Exception {
		// Door 1 is opened before launch, which gives heart 1 different art from hearts 2 and 3
		// below.
		DoorLogic.setDoorOpen(app, 1, true);
		Valentines screen = launch().get();

		List<String> started = new ArrayList<String>();
		// Drains every started activity, since the tutorial need not be the first one started.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			started.add(next.getComponent().getClassName());
		}
		assertTrue(started.contains(Tutorial.class.getName()));
		assertEquals(14, Global.getNumDoorsOpened(app));
		// The feed fills one appPref slot per present, numbered 1 to 14.
		for (int present = 1; present <= 14; present++) {
			SharedPreferences slot = app.getSharedPreferences("appPref" + present, 0);
			assertEquals(present, slot.getInt("appPresentNo", 0));
		}
		assertEquals("Rose Garden", app.getSharedPreferences("appPref3", 0).getString("appTitle", null));
		assertEquals(R.drawable.heart_pink_anim, heartArt(screen, R.id.heartBtn1));
		assertEquals(R.drawable.heart_gold_big_anim, heartArt(screen, R.id.heartBtn2));
		assertEquals(R.drawable.heart_gold_anim, heartArt(screen, R.id.heartBtn3));
	}

	@Test
	public void offlineLaunchBuildsTheHeartsFromTheCache() throws Exception {
		Device.skipTutorial(app);
		// A full online launch and teardown leaves the feed cached for the offline launch.
		launch().pause().stop().destroy();
		// checkForceDownload drops a cache older than today's day of the month; the run's date is
		// real, so that rule is taken out of this case.
		app.getSharedPreferences("cacheStatePref", 0).edit().remove("lastModified").commit();
		Device.offline(app);
		// Reset so the count below covers only the offline launch.
		ShadowToast.reset();

		Valentines screen = launch().get();

		assertNotNull(screen.mArrayJsonData);
		assertEquals("Be Mine", screen.mArrayJsonData.get(13).mTitle);
		// No toast means the cache answered and no connection was asked for.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void offlineLaunchWithoutCacheAsksForAConnection() throws Exception {
		Device.skipTutorial(app);
		Device.offline(app);

		Valentines screen = Robolectric.buildActivity(Valentines.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(app.getString(R.string.CONNECTION_REQUIRED_MESSAGE), ShadowToast.getTextOfLatestToast());
		// After five more seconds on the clock the hearts appear even with nothing loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Device.showing(screen, R.id.heartBtn14));
	}
}
