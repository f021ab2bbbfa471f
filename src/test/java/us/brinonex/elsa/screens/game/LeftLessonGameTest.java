/*
 * Leaves a lesson's game by setting it up and destroying it, then checks that the game opened next
 * plays its own content and not the left lesson's. setUp binds the app context and prefs by hand,
 * with the volume muted, grants recording, and gives every media file a 300 ms length.
 * lessonGameIntent downloads a lesson from the local content server and binds it before building
 * the intent, so the bound lesson always belongs to the game about to open.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/**
 * A lesson's game that the system closed in the background leaves its game bound; the game started
 * next, a conversation level as the onboarding starts it or another lesson as its intro starts it,
 * still plays its own content.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftLessonGameTest {
    /**
     * Started in setUp and stopped in tearDown; lesson downloads and scoring go to these servers.
     */
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        Application app = ApplicationProvider.getApplicationContext();
        // The app context and prefs are bound directly; the volume is muted before the prefs are
        // bound, so every screen sees it muted.
        GlobalContext.bind(GlobalContext.APP_CONTEXT, app);
        Preference prefs = new Preference(app);
        prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    @Test
    public void conversationLevelPlaysAfterALessonWasLeft() throws Exception {
        // The left lesson is a travel lesson, which the conversation level must not pick up.
        leaveLessonGame("m_travel", "l_travel_1");

        Intent convo = new Intent(ApplicationProvider.getApplicationContext(), ConversationGameScreen.class);
        convo.putExtra("is.convo.game.play.selected", true);
        convo.putExtra("level.category.key", "love");
        convo.putExtra("level.id.key", 1);
        ActivityController<ConversationGameScreen> controller = Robolectric.buildActivity(ConversationGameScreen.class, convo).setup();
        ConversationGameScreen screen = controller.get();
        // Polls up to 200 rounds of 20 ms for the conversation to start recording.
        for (int i = 0; i < 200 && !screen.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }

        // The screen stays open despite the left game's binding.
        assertFalse(screen.isFinishing());
        assertEquals("Hi, is this seat taken?", ((TextView) screen.findViewById(R.id.question)).getText().toString());
        assertEquals("No, please sit down.", ((TextView) screen.findViewById(R.id.answer)).getText().toString());
        assertTrue(screen.isRecording());
        // Leaving the screen stops the recording.
        controller.pause().stop();
        assertFalse(screen.isRecording());
    }

    @Test
    public void nextLessonPlaysItsOwnSentences() throws Exception {
        // The left lesson differs from the one opened next, so stale content would show a
        // different sentence.
        leaveLessonGame("m_sounds_th", "l_sounds_th_1");

        CurriculumGameScreenV3 screen = Robolectric.buildActivity(CurriculumGameScreenV3.class,
                lessonGameIntent("m_travel", "l_travel_1")).setup().get();
        // Runs posted work so the exercise text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("l_travel_1", screen.getLessonId());
        assertEquals("Where is the gate?", ((TextView) screen.findViewById(R.id.exercise)).getText().toString());
    }

    private void leaveLessonGame(String moduleId, String lessonId) throws Exception {
        // Full lifecycle down to destroy, as when the system closes the game in the background.
        Robolectric.buildActivity(CurriculumGameScreenV3.class, lessonGameIntent(moduleId, lessonId))
                .setup().pause().stop().destroy();
    }

    /** As the lesson intro starts a lesson's game, with the lesson the lesson starter bound. */
    private static Intent lessonGameIntent(String moduleId, String lessonId) throws Exception {
        // Downloads the lesson synchronously and binds its JSON text, as the lesson starter does.
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, ContentServerClientConfig.getContentServerInterface()
                .downloadLesson("lessons/" + lessonId + ".json").execute().body().string());
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CurriculumGameScreenV3.class);
        intent.putExtra("module.id.key", moduleId);
        intent.putExtra("lesson.id.key", lessonId);
        // The resource path joins module and lesson, for example "m_travel/l_travel_1".
        intent.putExtra("resource.path", moduleId + "/" + lessonId);
        return intent;
    }
}
