package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Collections;

import stubs.servers.ContentServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.ContentLoader;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;

/**
 * A module's lesson list: tapping a lesson already on the device opens its intro, and the intro's
 * play button opens the sound game on that lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonListToGameTest {
    private final ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(RuntimeEnvironment.getApplication()));
        server.start(BuildConfig.CONTENT_SERVER_URL);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        prefs.getContentPrefs().updateAppContents(
                ContentServerClientConfig.getContentServerInterface().getContents().execute().body());
        ContentLoader.bindContentsGlobally();
        LocalLesson lesson = ((ContentHolder) GlobalContext.get(GlobalContext.CONTENT_HOLDER))
                .getModuleLessons("m_sounds_th").get(0);
        String json = ContentServerClientConfig.getContentServerInterface()
                .downloadLesson(lesson.getDownloadJsonLink()).execute().body().string();
        File lessonFile = new File(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + lesson.getResourcePath(), "lesson.json");
        lessonFile.getParentFile().mkdirs();
        Files.write(lessonFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalContext.onExit();
    }

    @Test
    public void tappedLessonOpensItsIntroAndThenTheGame() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelsScreenActivity.class);
        intent.putExtra("modules.array.key", new ArrayList<>(Collections.singletonList("m_sounds_th")));
        intent.putExtra("module.id.key", "m_sounds_th");
        LevelsScreenActivity levels = Robolectric.buildActivity(LevelsScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = levels.findViewById(R.id.level_list_view);
        View firstLesson = findFirst(list.getChildAt(0), R.id.lesson_layout);
        assertNotNull(firstLesson);
        firstLesson.performClick();

        Intent intro = null;
        for (int i = 0; i < 200 && intro == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intro = shadowOf(levels).getNextStartedActivity();
            if (intro == null) {
                Thread.sleep(25);
            }
        }
        assertNotNull(intro);
        assertEquals(CurriculumLevelIntroScreen.class.getName(), intro.getComponent().getClassName());
        assertEquals("l_sounds_th_1", intro.getStringExtra("lesson.id.key"));

        CurriculumLevelIntroScreen introScreen = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, intro).setup().get();
        assertEquals("TH sounds 1", ((TextView) introScreen.findViewById(R.id.level_title)).getText().toString());
        introScreen.findViewById(R.id.play_button).performClick();

        Intent game = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(CurriculumGameScreenV3.class.getName(), game.getComponent().getClassName());
        CurriculumGameScreenV3 gameScreen = Robolectric.buildActivity(CurriculumGameScreenV3.class, game).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Think about it.", ((TextView) gameScreen.findViewById(R.id.exercise)).getText().toString());
        assertTrue(introScreen.isFinishing());
    }

    private static View findFirst(View view, int id) {
        if (view == null) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findFirst(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
