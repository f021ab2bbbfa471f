/*
 * Each test starts the local ContentServer at the configured content-server URL and binds the
 * application and a fresh Preference into GlobalContext. tearDown stops the server and clears the
 * globals, so every test begins with an empty holder. loadContents is the shared path: it fetches
 * the content list, stores it in the content prefs, lets ContentLoader bind a ContentHolder, and
 * returns that holder from GlobalContext. One test follows the holder into a downloaded lesson;
 * the other checks the played-lesson bookkeeping.
 */
package us.brinonex.elsa.content.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.ContentServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/**
 * Contents downloaded from the local content server, stored and bound by ContentLoader, and the
 * lesson order ContentHolder derives from them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentHolderTest {
    private final ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        // APP_CONTEXT and PREFS are bound before any content call, since loadContents reads PREFS
        // back from GlobalContext.
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(RuntimeEnvironment.getApplication()));
        server.start(BuildConfig.CONTENT_SERVER_URL);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server and calling onExit after each test keeps one test's bound holder and
        // prefs from reaching the next.
        server.stop();
        GlobalContext.onExit();
    }

    private ContentHolder loadContents() throws Exception {
        // execute() runs the request synchronously, so the body is there on return; the assertion
        // ends the test early if the server answered without a body.
        ElsaContents contents = ContentServerClientConfig.getContentServerInterface().getContents().execute().body();
        assertNotNull(contents);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // Order matters: the contents are written to the content prefs before bindContentsGlobally
        // runs, and the holder is read from GlobalContext only after that binding.
        prefs.getContentPrefs().updateAppContents(contents);
        ContentLoader.bindContentsGlobally();
        return GlobalContext.get(GlobalContext.CONTENT_HOLDER);
    }

    @Test
    public void downloadedLessonParsesIntoPlayableExercises() throws Exception {
        ContentHolder holder = loadContents();
        // Takes the first lesson of module m_sounds_th and downloads its JSON through the link the
        // holder carries, then parses it with the app's shared Gson.
        LocalLesson first = holder.getModuleLessons("m_sounds_th").get(0);

        String json = ContentServerClientConfig.getContentServerInterface()
                .downloadLesson(first.getDownloadJsonLink()).execute().body().string();
        LessonData lesson = GsonFactory.get().fromJson(json, LessonData.class);

        // The parsed id must equal the holder's lesson id, which ties the downloaded file back to
        // the list entry it came from.
        assertEquals(first.getLessonId(), lesson.getId());
        assertFalse(lesson.getExercises().isEmpty());
        String sentence = lesson.getExercises().get(0).getSpeakingContent().getSentence();
        assertEquals("Think about it.", sentence);
        assertEquals(3, lesson.getExercises().get(0).getSpeakingContent().getPhonemes().size());
    }

    @Test
    public void nextPlayableLessonSkipsPlayedAndLockedLessons() throws Exception {
        ContentHolder holder = loadContents();
        // Before any play, the module's first lesson is the next playable one, and the module
        // counts as unplayed.
        LocalLesson next = holder.returnNextPlayableLesson("m_sounds_th");
        assertEquals("l_sounds_th_1", next.getLessonId());
        assertTrue(holder.isNoLessonPlayedOnModule("m_sounds_th"));

        // Finishing l_sounds_th_1 marks the module as played and raises the finished count to 1;
        // the asserts below read 2 stars back on that lesson.
        holder.onLessonFinished("m_sounds_th", "l_sounds_th_1", 30, 72f, 70f, 60, 2);

        assertFalse(holder.isNoLessonPlayedOnModule("m_sounds_th"));
        // The module's second lesson is locked, so the next one comes from the other module.
        assertEquals("l_travel_1", holder.returnNextPlayableLesson("m_sounds_th").getLessonId());
        assertEquals(1, holder.getLessonFinishedCount());
        assertEquals(2, holder.getLesson("m_sounds_th", "l_sounds_th_1").getStars());
    }
}
