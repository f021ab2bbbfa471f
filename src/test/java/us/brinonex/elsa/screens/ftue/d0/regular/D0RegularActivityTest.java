package us.brinonex.elsa.screens.ftue.d0.regular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.servers.ContentServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.FTUED0D7Status;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper;

/**
 * The first day's lesson list: the day's lessons are listed, the first unplayed one is the one to
 * play, and tapping it opens that lesson, while a later one does not start yet.
 */
@RunWith(RobolectricTestRunner.class)
public class D0RegularActivityTest {
    private final ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        server.start(BuildConfig.CONTENT_SERVER_URL);
        ServedContent.load(prefs);
        LocalLesson lesson = ((ContentHolder) GlobalContext.get(GlobalContext.CONTENT_HOLDER))
                .getLessonFromId("m_sounds_th", "l_sounds_th_1");
        String json = ContentServerClientConfig.getContentServerInterface()
                .downloadLesson(lesson.getDownloadJsonLink()).execute().body().string();
        File lessonFile = new File(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + lesson.getResourcePath(), "lesson.json");
        lessonFile.getParentFile().mkdirs();
        Files.write(lessonFile.toPath(), json.getBytes(StandardCharsets.UTF_8));

        FTUED0D7Status status = FTUED0Helper.Companion.initFUED0Status();
        status.setMatchedModuleId("m_sounds_th");
        status.setCurrentLessonIds(Arrays.asList("l_sounds_th_1", "l_sounds_th_2"));
        prefs.setFTUED0Status(status);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalContext.onExit();
    }

    @Test
    public void firstUnplayedLessonIsOfferedAndOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D0RegularActivity.class);
        D0RegularActivity screen = Robolectric.buildActivity(D0RegularActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.d0_version_a_pronunciation_message),
                ((TextView) screen.findViewById(R.id.chat_message)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.rv_d0_game);
        OpenScreen.layOut(list);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals(screen.getString(R.string.d0_pronunciation_game),
                ((TextView) first.findViewById(R.id.game_type)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.start_icon).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.start_icon).getVisibility());

        second.findViewById(R.id.ll_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        first.findViewById(R.id.ll_item).performClick();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(25);
            }
        }
        assertNotNull(started);
        assertEquals("l_sounds_th_1", started.getStringExtra("lesson.id.key"));
    }
}
