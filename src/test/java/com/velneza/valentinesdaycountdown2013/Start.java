package com.velneza.valentinesdaycountdown2013;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velneza.valentinesdaycountdown2013.activities.Valentines;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would (README: the start command): the host's part only. Launches the
 * heart screen from the launcher on a fresh device, against the stand-in server, and prints what
 * it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		android.app.Application app = Device.start();
		Valentines screen = Robolectric.buildActivity(Valentines.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent onTop = shadowOf(app).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Device.waitFor(() -> Device.showing(screen, R.id.heartBtn14));

		System.out.println("Heart screen, " + Global.getNumDoorsOpened(app) + " presents downloaded:");
		int[] hearts = { R.id.heartBtn1, R.id.heartBtn2, R.id.heartBtn3, R.id.heartBtn4, R.id.heartBtn5,
				R.id.heartBtn6, R.id.heartBtn7, R.id.heartBtn8, R.id.heartBtn9, R.id.heartBtn10,
				R.id.heartBtn11, R.id.heartBtn12, R.id.heartBtn13, R.id.heartBtn14 };
		for (int i = 0; i < hearts.length; i++) {
			int art = LaunchTest.heartArt(screen, hearts[i]);
			String state = art == R.drawable.heart_pink_anim ? "opened"
					: art == R.drawable.heart_gold_big_anim ? "today's (big gold)" : "closed";
			System.out.println("  heart " + (i + 1) + ": " + state);
		}
		System.out.println("Opened on top: " + (onTop == null ? "nothing" : onTop.getComponent().getShortClassName()));
	}
}
