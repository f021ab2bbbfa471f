/*
 * Checks when a lesson may start, against lesson content loaded from a local content server. Setup
 * binds the app context and preferences, starts the server at the app's content URL, loads the
 * served content and reads the content holder from GlobalContext. The tests then fetch lessons by
 * module and lesson id. A start that is refused leaves no started activity and shows the
 * fail-to-start toast, and the intro screen finishes during setup.
 */
package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.ContentServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;

/**
 * The rules by which a lesson of the list starts: a locked lesson or one whose files are not on the
 * device does not start; the intro closes when no lesson data is at hand.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelUtilsTest {
    /**
     * Local content server that ServedContent.load reads from.
     */
    private final ContentServer server = new ContentServer();
    private ContentHolder holder;

    @Before
    public void setUp() throws Exception {
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        server.start(BuildConfig.CONTENT_SERVER_URL);
        // The holder is fetched only after this load, so it reflects the served lessons.
        ServedContent.load(prefs);
        holder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalContext.onExit();
    }

    /**
     * The toast text every refused start in these tests shows.
     */
    private static String failText() {
        return RuntimeEnvironment.getApplication().getString(R.string.game_fail_to_start_lesson);
    }

    @Test
    public void lockedLessonDoesNotStart() {
        // A plain activity as host, so any activity the start launched would be recorded by its
        // shadow.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The second lesson of the TH sounds module, which the served content leaves locked.
        LocalLesson locked = holder.getLessonFromId("m_sounds_th", "l_sounds_th_2");
        assertFalse(locked.isUnlocked());

        LevelUtils.startLessonSimple(screen, locked, "t_sounds", true);

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(failText(), ShadowToast.getTextOfLatestToast());
        // canStartDirectly agrees with startLessonSimple for a locked lesson.
        assertFalse(LevelUtils.canStartDirectly(locked));
    }

    @Test
    public void lessonNotOnTheDeviceDoesNotStart() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LocalLesson lesson = holder.getLessonFromId("m_travel", "l_travel_1");
        // Unlocked, so the refusal below comes from the lesson's files being absent rather than
        // from the lock.
        assertTrue(lesson.isUnlocked());

        LevelUtils.startLessonSimple(screen, lesson, "t_travel", true);

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(failText(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introWithoutLessonDataCloses() {
        // Only module and lesson ids are passed, with no lesson data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurriculumLevelIntroScreen.class);
        intent.putExtra("module.id.key", "m_travel");
        intent.putExtra("lesson.id.key", "l_travel_1");

        CurriculumLevelIntroScreen intro = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, intent).setup().get();

        // The intro closes during setup itself and shows the same fail-to-start toast as a refused
        // lesson.
        assertTrue(intro.isFinishing());
        assertEquals(failText(), ShadowToast.getTextOfLatestToast());
    }
}
