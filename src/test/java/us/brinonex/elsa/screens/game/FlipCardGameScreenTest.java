package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.level.EuroCupLevelIntroScreen;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * A lesson played as flip cards: each card's answer is recorded and scored by the speech server
 * stand-in, the skip button opens only after an attempt, and the last skip ends on the lesson report
 * with the points the game showed. A level's flip cards end on the level results.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipCardGameScreenTest {
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        // Muted system sounds: the feedback sound's end, where the game shows its points, comes at once.
        prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();

        SignedInAnn.signIn(prefs);

        ServedContent.load(prefs);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    @Test
    public void scoredCardsAreSkippedToTheReport() throws Exception {
        LocalLesson lesson = ((ContentHolder) GlobalContext.get(GlobalContext.CONTENT_HOLDER))
                .getLessonFromId("m_sounds_th", "l_sounds_th_1");
        String json = ContentServerClientConfig.getContentServerInterface()
                .downloadLesson(lesson.getDownloadJsonLink()).execute().body().string();
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, json);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipCardGameScreen.class);
        intent.putExtra("module.id.key", "m_sounds_th");
        intent.putExtra("lesson.id.key", "l_sounds_th_1");
        intent.putExtra("resource.path", lesson.getResourcePath());
        FlipCardGameScreen screen = Robolectric.buildActivity(FlipCardGameScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = screen.findViewById(R.id.content_view);
        TextView total = screen.findViewById(R.id.total_score_view);
        View record = screen.findViewById(R.id.record_button);
        View skip = screen.findViewById(R.id.skip_button);
        assertEquals("Think about it.", content.getText().toString());

        Intent report = null;
        int points = 0;
        for (int card = 0; card < 4 && report == null; card++) {
            assertFalse(skip.isEnabled());
            record.performClick();
            RealTimeMicrophone.waitFor(2500);
            assertTrue(screen.isRecording());
            record.performClick();
            for (int i = 0; i < 300 && !skip.isEnabled(); i++) {
                RealTimeMicrophone.waitFor(20);
            }
            assertTrue(skip.isEnabled());
            assertTrue(Integer.parseInt(total.getText().toString()) >= points);
            points = Integer.parseInt(total.getText().toString());

            skip.performClick();
            for (int i = 0; i < 150 && report == null && card == 3; i++) {
                RealTimeMicrophone.waitFor(20);
                report = shadowOf(screen).getNextStartedActivity();
            }
        }

        assertTrue(points > 0);
        assertNotNull(report);
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
        FinishedGameData finished = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        assertEquals("l_sounds_th_1", finished.getLessonId());
        assertTrue(finished.getCurrentScore() > 0);
    }

    /** The Euro Cup's flip-card level, opened as the results screen opens a next level's intro, ends on the level results. */
    @Test
    public void euroCupLevelIsPlayedFromItsIntroToItsResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EuroCupLevelIntroScreen.class);
        intent.putExtra("level.category.key", "euro_cup");
        intent.putExtra("level.id.key", 2);
        ActivityController<EuroCupLevelIntroScreen> intro = Robolectric.buildActivity(EuroCupLevelIntroScreen.class, intent);
        AppInitializer.initialize(intro.get());
        intro.setup().get().findViewById(R.id.play_button).performClick();
        FlipCardGameScreen screen = Robolectric.buildActivity(FlipCardGameScreen.class,
                shadowOf(intro.get()).getNextStartedActivity()).setup().get();
        TextView total = screen.findViewById(R.id.total_score_view);
        View record = screen.findViewById(R.id.record_button);
        View skip = screen.findViewById(R.id.skip_button);
        assertEquals("What a goal!", ((TextView) screen.findViewById(R.id.content_view)).getText().toString());

        for (int card = 0; card < 3; card++) {
            record.performClick();
            RealTimeMicrophone.waitFor(2500);
            record.performClick();
            for (int i = 0; i < 300 && !skip.isEnabled(); i++) {
                RealTimeMicrophone.waitFor(20);
            }
            skip.performClick();
        }

        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameResultsScreenActivity.class.getName(), results.getComponent().getClassName());
        ConversationSession result = GlobalContext.get(GlobalContext.GAME_RESULT);
        assertTrue(result.getScore() > 0);
        assertEquals(total.getText().toString(), String.valueOf(result.getScore()));
    }
}
