/*
 * Checks two practice-loop result screens under Robolectric against lesson progress that each test
 * records itself. setUp binds the application context and a fresh Preference into GlobalContext,
 * stores a dummy profile, initialises the Facebook SDK, starts the local content server at the
 * build's content URL and loads the served content through those preferences. tearDown stops the
 * server and ends the GlobalContext session, so no binding carries into the next test. The session
 * test reads the finished count, its label and the lesson rows. The day test first feeds one
 * scored attempt into a LearningEngine that it binds globally.
 */
package us.brinonex.elsa.screens.game.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.ContentServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.LearningDB;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.helper.LessonTracker;
import us.brinonex.elsa.user.UserProfile;

/**
 * The practice-loop session summary after two lessons finished today: the count, its word and one
 * row per lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class PLSessionSummaryScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started in setUp
     * and stopped in tearDown.
     */
    private final ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        // Both bindings are made before the profile and content calls below, which run against
        // these globals.
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        prefs.updateUserProfile(UserProfile.getDummyProfile("u1"));
        // The app id and client token are set before sdkInitialize, which reads them when it runs.
        FacebookSdk.setApplicationId(AppConfig.APP_ENV_MODE.getFacebookAppId());
        FacebookSdk.setClientToken("local");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The server must be up before ServedContent.load, which loads content through the
        // preferences bound above.
        server.start(BuildConfig.CONTENT_SERVER_URL);
        ServedContent.load(prefs);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalContext.onExit();
    }

    @Test
    public void twoLessonsFinishedTodayAreListed() {
        // Two different lessons, with durations 90 and 120, are recorded before the screen exists,
        // so its first setup already sees both.
        LessonTracker.onLessonFinished("l_sounds_th_1", "m_sounds_th", "m_sounds_th/l_sounds_th_1", 90);
        LessonTracker.onLessonFinished("l_travel_1", "m_travel", "m_travel/l_travel_1", 120);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLSessionSummaryScreen.class);
        PLSessionSummaryScreen screen = Robolectric.buildActivity(PLSessionSummaryScreen.class, intent).setup().get();

        // Two finished lessons give the count "2" and the plural word "Lessons".
        assertEquals("2", ((TextView) screen.findViewById(R.id.lesson_finished_count)).getText().toString());
        assertEquals("Lessons", ((TextView) screen.findViewById(R.id.lesson_text)).getText().toString());
        // One adapter row per finished lesson, so 2.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lesson_list)).getAdapter().getCount());
    }

    @Test
    public void daySummaryShowsTodaysPractice() {
        // The engine is built on a fresh LearningDB over the application context.
        LearningEngine engine = new LearningEngine(new LearningDB(RuntimeEnvironment.getApplication()));
        // An unknown game type keeps the attempt local (no word-bank upload).
        engine.onStreamFinish("think", "m_sounds_th", "l_sounds_th_1", 1, 1, "no-such-game", "a.wav", "correct",
                Collections.emptyList(), Collections.emptyList(), 90f);
        // The engine is bound after the attempt is recorded and before the screen is built, so it
        // is in place when the screen sets up.
        GlobalContext.bind(GlobalContext.LEARNING_ENGINE, engine);
        LessonTracker.onLessonFinished("l_sounds_th_1", "m_sounds_th", "m_sounds_th/l_sounds_th_1", 90);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLDaySummaryScreen.class);
        PLDaySummaryScreen screen = Robolectric.buildActivity(PLDaySummaryScreen.class, intent).setup().get();

        assertEquals(screen.getString(R.string.pl_todays_practice_summary),
                ((TextView) screen.findViewById(R.id.summary_text)).getText().toString());
        // The single word "think", scored "correct", counts once as a total word and once as
        // mastered.
        assertEquals("1", ((TextView) screen.findViewById(R.id.total_words)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.mastered)).getText().toString());
        // Tapping continue must finish the day summary.
        screen.findViewById(R.id.txt_continue).performClick();
        assertTrue(screen.isFinishing());
    }
}
