package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.post.LessonScore;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The home screen loads the contents and the user's state from the servers; the progress tab then
 * shows the user's average native score that the user server computed from the played lessons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class ProgressTabScoresTest {
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        Preference prefs = SignedInAnn.launchSignedIn();
        UserServerClientInterface users = UserServerClientConfig.getUserServerInterface();
        playLesson(users, "l_sounds_th_1", 64f, 80f);
        playLesson(users, "l_sounds_th_2", 90f);
    }

    private static void playLesson(UserServerClientInterface users, String lessonId, float... nativeScores) throws Exception {
        StringBuilder scores = new StringBuilder();
        for (float score : nativeScores) {
            scores.append(scores.length() == 0 ? "" : ",").append("{\"native_score\":").append(score).append('}');
        }
        users.postLessonResults(GsonFactory.get().fromJson("{\"module_id\":\"m_sounds_th\",\"lesson_id\":\"" + lessonId
                + "\",\"scores\":[" + scores + "]}", LessonScore.class)).execute();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    @Test
    public void progressTabShowsTheServersAverageScore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        HomeScreenActivity home = controller.get();
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        for (int i = 0; i < 400 && prefs.getUserState() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        home.findViewById(R.id.nav_progress_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PROFILE_SCREEN_V3", home.getCurrentScreen());
        View progressPage = home.findViewById(R.id.profile_screen_v3_layout);
        assertEquals(View.VISIBLE, progressPage.getVisibility());
        TextView nativeScore = progressPage.findViewById(R.id.tv_native_percentage);
        assertEquals("81%", nativeScore.getText().toString());
        assertEquals("Ann", ((TextView) progressPage.findViewById(R.id.display_name)).getText().toString());
        controller.pause().stop().destroy();
    }
}
