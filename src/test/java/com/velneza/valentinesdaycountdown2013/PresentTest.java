package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneza.contrib.Utils;
import com.velneza.contrib.viewapp.ImageLoader;
import com.velneza.valentinesdaycountdown2013.activities.ViewApp;
import com.velneza.valentinesdaycountdown2013.activities.Valentines;
import com.velneza.valentinesdaycountdown2013.countdown.DoorLogic;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tapping a heart, the app page and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PresentTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.start();
		Device.skipTutorial(app);
	}

	@After
	public void tearDown() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private Valentines heartScreen() throws Exception {
		Valentines screen = LaunchTest.launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash fades out
		// The first app-open report of this device opens the bonus screen; let it land first.
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
				&& shadowOf(app).peekNextStartedActivity().getComponent().getClassName().endsWith("Bonus"));
		shadowOf(app).clearNextStartedActivities();
		return screen;
	}

	private ViewApp appPage(int present) {
		return Robolectric.buildActivity(ViewApp.class, new Intent(app, ViewApp.class).putExtra("presentNumber", present)).setup().get();
	}

	private static Map<String, String> report(String name, int present) throws Exception {
		Device.waitFor(() -> Device.records(name).size() > 0);
		Map<String, String> report = Device.records(name).get(0);
		assertEquals(String.valueOf(present), report.get("present"));
		assertEquals("com.example.present" + present, report.get("applicationPackageID"));
		assertEquals(Device.androidId, report.get("udid"));
		return report;
	}

	@Test
	public void tappingACachedHeartMarksItOpenAndOpensItsAppPage() throws Exception {
		heartScreen().findViewById(R.id.heartBtn4).performClick();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewApp.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, opened.getIntExtra("presentNumber", 0));
		assertTrue(DoorLogic.doorOpen(app, 4));
	}

	@Test
	public void tappingAHeartBeforeItsDayOnlyToasts() throws Exception {
		Valentines screen = heartScreen();
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2013, 2, 3, 12, 0).getMillis());

		screen.findViewById(R.id.heartBtn5).performClick();

		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.EARLY_ATTEMPT_MESSAGE)));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(!DoorLogic.doorOpen(app, 5));
	}

	@Test
	public void tappingAnUncachedHeartFetchesTheFeedAgainThenAsksForAConnection() throws Exception {
		Valentines screen = heartScreen();
		for (int present = 1; present <= 14; present++) {
			app.getSharedPreferences("appPref" + present, 0).edit().clear().commit();
		}

		screen.findViewById(R.id.heartBtn2).performClick();

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The feed has not changed since the launch (304), so the refresh brings nothing.
		Device.waitFor(() -> app.getString(R.string.CONNECTION_REQUIRED_MESSAGE).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Device.records("get_presents.php").size());
		assertNull(screen.mLoadingDialog);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anUncachedHeartTappedBackOnlineOpensOnceTheRefreshBringsIt() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		Device.offline(app);
		Valentines screen = Robolectric.buildActivity(Valentines.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // no cache: the toast, then the hearts
		shadowOf(connectivity).setActiveNetworkInfo(network);
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // the app-open report's bonus screen
		shadowOf(app).clearNextStartedActivities();

		screen.findViewById(R.id.heartBtn4).performClick();

		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewApp.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, opened.getIntExtra("presentNumber", 0));
		assertTrue(DoorLogic.doorOpen(app, 4));
		assertNull(screen.mLoadingDialog);
	}

	@Test
	public void appPageShowsTheCachedPresentWithItsImagesAndReportsTheView() throws Exception {
		LaunchTest.launch();

		ViewApp page = appPage(3);

		assertEquals("Rose Garden", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(app.getString(R.string.APP_DEVELOPER, "Example Studio 3"), ((TextView) page.findViewById(R.id.developer)).getText().toString());
		ImageView logo = (ImageView) page.findViewById(R.id.logo);
		Device.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		ImageView secondScreenshot = (ImageView) page.findViewById(12346);
		Device.waitFor(() -> secondScreenshot.getVisibility() == View.VISIBLE);
		String[] cached = app.getCacheDir().list((dir, name) -> name.startsWith("3-"));
		assertEquals(3, cached.length);
		report("register_app_view.php", 3);
	}

	@Test
	public void imagesAskedForAfterTheBackKeyCancelledTheLoaderStillLoad() throws Exception {
		LaunchTest.launch();
		ViewApp page = appPage(4);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		ImageView view = new ImageView(page); // present 5's icon, which this page has not loaded
		String url = page.mArrayJsonData.get(4).mIconURL;
		view.setTag(url);
		ReflectionHelpers.<ImageLoader>getField(page, "mImageLoader").DisplayImage(5, url, view);
		Device.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void theImageCachePrunesItsOldestFilesPastTheQuotaOfWhereItLives() throws Exception {
		File[] files = new File[3];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(app.getCacheDir(), "3-" + i);
			Files.write(files[i].toPath(), new byte[150000]);
			files[i].setLastModified(1360000000000L + i * 60000L);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Utils.createCache(app); // on the SD card: 1 MB
		Utils.pruneCache(app);
		assertTrue(files[0].exists() && files[1].exists() && files[2].exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Utils.createCache(app); // in the phone's memory: 300 kB
		Utils.pruneCache(app);
		assertTrue(!files[0].exists() && files[1].exists() && files[2].exists());
	}

	@Test
	public void appPageWithoutDataShowsTheErrorLayoutAndABadNumberClosesIt() {
		ViewApp page = appPage(2);
		assertEquals(View.VISIBLE, page.findViewById(R.id.errorlayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.scrollview).getVisibility());

		// Present 1 is cached, but not the present asked for.
		app.getSharedPreferences("downloadedState", 0).edit().putInt("numDoorsOpened", 2).commit();
		app.getSharedPreferences("appPref1", 0).edit().putInt("appPresentNo", 1).commit();
		for (int present : new int[] { 2, 3 }) {
			assertEquals(View.VISIBLE, appPage(present).findViewById(R.id.errorlayout).getVisibility());
		}

		assertTrue(appPage(26).isFinishing());
	}

	@Test
	public void getReportsTheStoreVisitAndOpensTheStoreLink() throws Exception {
		LaunchTest.launch();
		ViewApp page = appPage(5);
		shadowOf(app).clearNextStartedActivities();

		page.findViewById(R.id.buttonget).performClick();

		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.present5", store.getDataString());
		assertEquals("1", report("register_app_store_view.php", 5).get("open"));
	}

	@Test
	public void shareButtonsHandTheMessageOnOrExplain() throws Exception {
		LaunchTest.launch();
		ViewApp page = appPage(1);
		shadowOf(app).clearNextStartedActivities();

		page.findViewById(R.id.apppage_facebookbutton).performClick();
		Intent facebook = shadowOf(app).getNextStartedActivity();
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.FACEBOOK_FEED_MESSAGE_APP_PAGE_FREE, "Love Notes", "Android")));

		page.findViewById(R.id.apppage_emailbutton).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		shadowOf(app).checkActivities(true);
		page.findViewById(R.id.apppage_twitterbutton).performClick();
		assertEquals(app.getString(R.string.TWITTER_NOT_SUPPORTED), ShadowToast.getTextOfLatestToast());
	}
}
