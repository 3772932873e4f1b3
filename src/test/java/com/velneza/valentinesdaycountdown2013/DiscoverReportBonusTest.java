/*
 * Each test starts a fresh Device, builds a screen with Robolectric and checks what reaches the
 * app, StandInServer or the looper: the served discover list, offline and cancelled loading, the
 * app-open report that leads to the Bonus screen once, and the endless bonus animations.
 */
package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.contrib.info.DiscoverApps;
import com.velneza.feedback.RegisterAppOpenStatistics;
import com.velneza.valentinesdaycountdown2013.activities.Bonus;
import com.velneza.valentinesdaycountdown2013.activities.Valentines;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Discover apps, the app-open report and the bonus screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverReportBonusTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.start();
	}

	@Test
	public void discoverListsTheServersAppsFromSqliteAndATapOpensTheLink() throws Exception {
		DiscoverApps screen = Robolectric.buildActivity(DiscoverApps.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The list turns visible once the background load ends; waitFor keeps draining the main
		// looper until then.
		Device.waitFor(() -> list.getVisibility() == View.VISIBLE);

		ListAdapter apps = list.getAdapter();
		// Three apps are served; row 1 is built without a recycled view.
		assertEquals(3, apps.getCount());
		View row = apps.getView(1, null, list);
		assertEquals("Advent Calendar", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Free", ((TextView) row.findViewById(R.id.appType)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.image);
		// The icon arrives through the image loader in the background, so it is awaited rather
		// than read at once.
		Device.waitFor(() -> icon.getDrawable() != null);

		// The click is read back as the next activity the application was asked to start.
		list.performItemClick(row, 2, 2);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.example.easter", link.getDataString());
	}

	@Test
	public void discoverOfflineToastsAndCancellingTheLoadingClosesIt() {
		DiscoverApps screen = Robolectric.buildActivity(DiscoverApps.class).setup().get();
		// Cancelling the loading dialog, then idling so the cancel listener runs, finishes the
		// screen.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		// With no network the next screen toasts the connection message instead of loading.
		Device.offline(app);
		Robolectric.buildActivity(DiscoverApps.class).setup();
		assertEquals(app.getString(R.string.CONNECTION_REQUIRED_MESSAGE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstAppOpenReportOpensTheBonusScreenWithTheStatistics() throws Exception {
		// The tutorial is marked seen, the rating recorded as done and every survey answer set
		// before launch; the report below carries those values.
		Device.skipTutorial(app);
		RegisterAppOpenStatistics.userHasDone(app, "MVRate");
		Global.setSurveyGender(app, "Female");
		Global.setSurveyStatus(app, "Single");
		Global.setSurveyAge(app, "18-25");
		Global.setSurveyCompleted(app, "1");
		ActivityController<Valentines> hearts = LaunchTest.launch();

		// Bonus starts only after background work, so the test waits for any started activity.
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Bonus.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> stats = Device.records("register_app_open.php").get(0);
		assertEquals("1", stats.get("viewsSinceLastPopup"));
		assertEquals("1", stats.get("hasDone[MVRate]"));
		assertEquals("Female", stats.get("gender"));
		assertEquals("18-25", stats.get("ageRange"));
		assertEquals(Device.androidId, stats.get("udid"));
		// Showing Bonus leaves the count of main page loads since the last marketing view at 0.
		assertEquals(0, RegisterAppOpenStatistics.mainPageLoadsSinceLastMarketingView(app));

		// Pausing and resuming the heart screen sends a second app-open report.
		hearts.pause().resume();
		Device.waitFor(() -> Device.records("register_app_open.php").size() == 2);
		// The sleep and idle give any reply to the second report time to post its work, so the
		// null below means no second Bonus.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bonusImagesKeepAnimating() {
		// Frames follow the clock, as on a device; otherwise the endless loop never lets idle end.
		ShadowChoreographer.setPaused(true);
		Bonus bonus = Robolectric.buildActivity(Bonus.class).setup().get();
		ImageView[] images = { bonus.bonusPerfume, bonus.bonusDuck, bonus.bonusFlowers, bonus.bonusChoc,
				bonus.bonusBoxer, bonus.bonusAfterShave };
		Animation[] first = new Animation[images.length];
		for (int i = 0; i < images.length; i++) {
			first[i] = images[i].getAnimation();
			assertNotNull(first[i]);
		}

		// The end of a rotation, as the framework reports it, starts the next one on the same loop.
		Animation.AnimationListener loop = ReflectionHelpers.getField(first[1], "mListener");
		assertSame(bonus.anim1BonusDuckListener, loop);
		// Calling onAnimationEnd directly plays the framework's part, since the paused
		// choreographer never finishes the rotation.
		loop.onAnimationEnd(first[1]);
		Animation next = bonus.bonusDuck.getAnimation();
		// A new Animation object is started carrying the same listener, so the loop goes on
		// indefinitely.
		assertNotSame(first[1], next);
		assertSame(loop, ReflectionHelpers.getField(next, "mListener"));
	}
}
