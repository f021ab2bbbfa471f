package us.brinonex.elsa.screens.game.result;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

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
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.helper.LessonTracker;
import us.brinonex.elsa.user.UserProfile;

/**
 * The practice-loop session summary after two lessons finished today: the count, its word and one
 * row per lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class PLSessionSummaryScreenTest {
    private final ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        prefs.updateUserProfile(UserProfile.getDummyProfile("u1"));
        FacebookSdk.setApplicationId(AppConfig.APP_ENV_MODE.getFacebookAppId());
        FacebookSdk.setClientToken("local");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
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
        LessonTracker.onLessonFinished("l_sounds_th_1", "m_sounds_th", "m_sounds_th/l_sounds_th_1", 90);
        LessonTracker.onLessonFinished("l_travel_1", "m_travel", "m_travel/l_travel_1", 120);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLSessionSummaryScreen.class);
        PLSessionSummaryScreen screen = Robolectric.buildActivity(PLSessionSummaryScreen.class, intent).setup().get();

        assertEquals("2", ((TextView) screen.findViewById(R.id.lesson_finished_count)).getText().toString());
        assertEquals("Lessons", ((TextView) screen.findViewById(R.id.lesson_text)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.lesson_list)).getAdapter().getCount());
    }
}
