package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.os.Looper;

import com.velneza.valentinesdaycountdown2013.activities.Valentines;
import com.velneza.valentinesdaycountdown2013.services.AlarmService;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The background refresh and push messages. */
@RunWith(RobolectricTestRunner.class)
public class RefreshAndPushTest {
	private static final String C2DM = "com.google.android.c2dm.intent.";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.start();
	}

	private void broadcast(String action, String extra, String value) {
		app.sendBroadcast(new Intent(C2DM + action).addCategory(app.getPackageName()).putExtra(extra, value));
		ShadowLooper.idleMainLooper();
	}

	/** The C2DM service of this app takes the intent the receiver handed on; the wake lock goes. */
	private void serviceTakes(String action) throws Exception {
		Intent handedOn = shadowOf(app).getNextStartedService();
		assertEquals(C2DM + action, handedOn.getAction());
		assertEquals(C2DMBaseReceiver.class.getName(), handedOn.getComponent().getClassName());
		PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(C2DMBaseReceiver.class, "sWakeLock");
		assertTrue(lock.isHeld());
		Robolectric.buildService(C2DMBaseReceiver.class, handedOn).create().startCommand(0, 1);
		Device.waitFor(() -> !lock.isHeld());
	}

	@Test
	public void alarmServiceSavesTheFirstPresentAndBroadcasts() throws Exception {
		app.getSharedPreferences("appPref", 0).edit().putInt("appPresentNo", 9).commit();

		Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);

		Device.waitFor(() -> app.getSharedPreferences("appPref", 0).getInt("appPresentNo", 0) == 1);
		assertEquals("Love Notes", app.getSharedPreferences("appPref", 0).getString("appTitle", null));
		assertEquals(AlarmService.BROADCAST_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void launchAsksForARegistrationAndTheReplyIsKeptAndPosted() throws Exception {
		Device.skipTutorial(app);
		Robolectric.buildActivity(Valentines.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the launch's network setup
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(C2DM + "REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());

		// The thread each connection to the token server is made on, as the network sees it.
		List<Thread> posters = new CopyOnWriteArrayList<Thread>();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().endsWith("register_token.php")) {
					posters.add(Thread.currentThread());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			broadcast("REGISTRATION", "registration_id", "token-42");
			Device.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hasRegisteredAPN", false));
		} finally {
			ProxySelector.setDefault(system);
		}

		assertTrue(posters.get(0) != Looper.getMainLooper().getThread());
		assertEquals("token-42", app.getSharedPreferences("c2dmPref", 0).getString("registrationKey", null));
		Map<String, String> posted = Device.records("register_token.php").get(0);
		assertEquals("token-42", posted.get("token"));
		assertEquals(Device.androidId, posted.get("udid"));
		assertEquals("com.velneza.valentinesdaycountdown2013", posted.get("app"));
		serviceTakes("REGISTRATION");

		Robolectric.buildActivity(Valentines.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void aMessageIsNotifiedWithItsTextOrTheAppsAndOpensTheHeartScreen() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		broadcast("RECEIVE", "payload", "{\"alert\":{\"subject\":\"Day 5\",\"body\":\"A new heart!\"}}");
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Day 5", shown.tickerText);
		TextView body = (TextView) shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.contentview_text);
		assertEquals("A new heart!", body.getText().toString());
		assertEquals(Valentines.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		serviceTakes("RECEIVE");

		broadcast("RECEIVE", "payload", "not json");
		shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.FULL_APP_NAME), shown.tickerText);
		body = (TextView) shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.contentview_text);
		assertEquals(app.getString(R.string.LOCALNOTIFICATION_REMINDER_MESSAGE), body.getText().toString());
		serviceTakes("RECEIVE");
	}
}
