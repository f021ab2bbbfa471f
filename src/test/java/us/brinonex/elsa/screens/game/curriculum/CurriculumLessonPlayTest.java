package us.brinonex.elsa.screens.game.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.content.holder.ContentLoader;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.user.UserSessionInfo;

/**
 * A whole lesson of the sound game: each sentence answered into the microphone and scored by the
 * speech server, Continue after each score, and the lesson's report with the points the game
 * computed.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumLessonPlayTest {
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        UserServerClientInterface users = UserServerClientConfig.getUserServerInterface();
        users.accountRegCall(new AccountRegBody(Type.BASIC.getType(), "Ann", "en", null, "ann@example.com",
                "s3cret!", true, null, "device-1", null, null, null)).execute();
        LoginResult login = users.login(new LoginBody("ann@example.com", "s3cret!", "device-1")).execute().body();
        prefs.setUserSessionInfo(new UserSessionInfo(true, login.getSessionToken(), login.getRefreshToken(),
                System.currentTimeMillis()));

        prefs.getContentPrefs().updateAppContents(
                ContentServerClientConfig.getContentServerInterface().getContents().execute().body());
        ContentLoader.bindContentsGlobally();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void answeredLessonEndsOnItsReport() throws Exception {
        LocalLesson lesson = ((us.brinonex.elsa.content.holder.ContentHolder) GlobalContext.get(GlobalContext.CONTENT_HOLDER))
                .getLessonFromId("m_sounds_th", "l_sounds_th_1");
        String json = ContentServerClientConfig.getContentServerInterface()
                .downloadLesson(lesson.getDownloadJsonLink()).execute().body().string();
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, json);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurriculumGameScreenV3.class);
        intent.putExtra("module.id.key", "m_sounds_th");
        intent.putExtra("lesson.id.key", "l_sounds_th_1");
        intent.putExtra("resource.path", lesson.getResourcePath());
        intent.putExtra("topic.id.key", "topic_sounds");
        CurriculumGameScreenV3 screen = Robolectric.buildActivity(CurriculumGameScreenV3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View record = screen.findViewById(R.id.record_button);
        TextView percentage = screen.findViewById(R.id.native_speaker_percentage);

        Intent report = null;
        for (int sentence = 0; sentence < 4 && report == null; sentence++) {
            percentage.setText("");
            record.performClick();
            waitFor(1200);
            record.performClick();
            for (int i = 0; i < 250 && percentage.getText().length() == 0; i++) {
                waitFor(20);
            }
            assertTrue(Integer.parseInt(percentage.getText().toString()) > 0);
            waitFor(300);
            View next = findShown(screen.findViewById(android.R.id.content), R.id.tv_continue);
            assertNotNull(next);
            next.performClick();
            for (int i = 0; i < 150 && report == null; i++) {
                waitFor(20);
                report = shadowOf(screen).getNextStartedActivity();
            }
        }

        assertNotNull(report);
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
        FinishedGameData finished = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        assertEquals("l_sounds_th_1", finished.getLessonId());
        assertTrue(finished.getCurrentScore() > 0);
        Robolectric.buildActivity(GameReportScreen.class, report).setup();
    }

    private static View findShown(View view, int id) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
