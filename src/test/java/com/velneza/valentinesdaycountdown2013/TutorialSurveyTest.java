package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.velneza.valentinesdaycountdown2013.activities.Survey;
import com.velneza.valentinesdaycountdown2013.activities.Tutorial;
import com.velneza.valentinesdaycountdown2013.activities.Valentines;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tutorial and the survey. */
@RunWith(RobolectricTestRunner.class)
public class TutorialSurveyTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.start();
	}

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int art(Activity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private Survey answer(int gender, int status, int age) {
		Survey survey = Robolectric.buildActivity(Survey.class).setup().get();
		tap(survey, gender);
		tap(survey, status);
		tap(survey, age);
		return survey;
	}

	@Test
	public void tutorialOpensOnTheFirstLaunchOnly() throws Exception {
		Robolectric.buildActivity(Valentines.class).setup().pause().stop().destroy();
		assertEquals(Tutorial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(Valentines.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tutorialPagesAdvanceAndTheLastOpensTheSurveyOnceAndCloses() {
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);

		tap(tutorial, R.id.heartBtn15);
		assertEquals(1, pager.getCurrentItem());
		tap(tutorial, R.id.buttonget);
		assertEquals(2, pager.getCurrentItem());
		tap(tutorial, R.id.menuBtn);
		assertEquals(Survey.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());

		Tutorial again = Robolectric.buildActivity(Tutorial.class).setup().get();
		((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		tap(again, R.id.menuBtn);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void pagesRebuiltAfterARotationMoveTheNewPager() {
		ActivityController<Tutorial> tutorial = Robolectric.buildActivity(Tutorial.class).setup();
		tutorial.recreate();
		tap(tutorial.get(), R.id.heartBtn15);
		assertEquals(1, ((ViewPager) tutorial.get().findViewById(R.id.pager)).getCurrentItem());

		ActivityController<Survey> survey = Robolectric.buildActivity(Survey.class).setup();
		survey.recreate();
		tap(survey.get(), R.id.manBtn);
		assertEquals(1, ((ViewPager) survey.get().findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Male", Global.getSurveyGender(app));
	}

	@Test
	public void surveyKeepsTheAnswersCompletesAndShowsThemAgain() {
		Survey survey = answer(R.id.femaleBtn, R.id.takenBtn, R.id.between2639Btn);

		assertTrue(survey.isFinishing());
		assertEquals("Female", Global.getSurveyGender(app));
		assertEquals("Taken", Global.getSurveyStatus(app));
		assertEquals("26-39", Global.getSurveyAge(app));
		assertEquals("1", Global.getSurveyCompleted(app));

		Survey reopened = Robolectric.buildActivity(Survey.class).setup().get();
		assertEquals(R.drawable.female_on, art(reopened, R.id.femaleBtn));
		assertEquals(R.drawable.male_off, art(reopened, R.id.manBtn));
		assertEquals(R.drawable.taken_on, art(reopened, R.id.takenBtn));
		((ViewPager) reopened.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.age_btn_on, art(reopened, R.id.between2639Btn));
		assertEquals(R.drawable.age_btn_off, art(reopened, R.id.over40Btn));
	}

	@Test
	public void aChangedAnswerMakesTheHeartScreenFetchTheFeedAgain() throws Exception {
		Device.skipTutorial(app);
		ActivityController<Valentines> hearts = LaunchTest.launch();
		hearts.pause();

		answer(R.id.manBtn, R.id.singleBtn, R.id.under18Btn);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("surveyChanged", false));
		hearts.resume();

		Device.waitFor(() -> Device.records("get_presents.php").size() == 2);
		Map<String, String> asked = Device.records("get_presents.php").get(1);
		assertEquals("Male", asked.get("gender"));
		assertEquals("Single", asked.get("status"));
		assertEquals("U17", asked.get("age"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("surveyChanged", true));
		Device.waitFor(() -> Device.showing(hearts.get(), R.id.heartBtn14));
	}

	@Test
	public void aChangedAnswerWhileOfflineKeepsTheCachedHeartsUntilOnline() throws Exception {
		Device.skipTutorial(app);
		ActivityController<Valentines> hearts = LaunchTest.launch();
		// As in the offline launch, checkForceDownload's day-of-month rule is taken out.
		app.getSharedPreferences("cacheStatePref", 0).edit().remove("lastModified").commit();
		hearts.pause();
		answer(R.id.manBtn, R.id.singleBtn, R.id.under18Btn);
		Device.offline(app);

		hearts.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertTrue(Device.showing(hearts.get(), R.id.heartBtn14));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("surveyChanged", false));
	}
}
