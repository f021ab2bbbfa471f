/*
 * Reaches the conversation game the way a user would: `ListedLesson` opens the lesson from the
 * Business tile, and the intro's play button starts `ConversationGameScreen`. For each expected
 * answer the test waits for recording to start on its own, checks the answer text shown, speaks,
 * stops with the record button, waits for the ranking, and skips. After the last skip it waits for
 * the report screen and checks the `ConvoFinishedGameData` the game left in `GlobalContext`.
 */
package us.brinonex.elsa.screens.game.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.ConvoFinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * The served conversation lesson from the Business tile and its intro: each question plays, the answer
 * is recorded, scored and skipped on from, and the last one ends the lesson on its report with both
 * pairs kept. Runs with the VM name Android reports, so that Retrofit hands the lesson score to the
 * main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class ConversationGameScreenTest {
    // A class rule, so it applies once around all the tests in this class rather than around each
    // test.
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true, 300);
    // JUnit applies rules with lower order outside those with higher order, so this server rule
    // runs inside the recording rule at its default order: set up after it and torn down before
    // it.
    @Rule(order = 1)
    public final ListedLesson.Servers servers = new ListedLesson.Servers();

    @Test
    public void listedLessonPlaysToItsReport() throws Exception {
        Intent intro = ListedLesson.open(R.id.business_layout, "Conversation");
        assertEquals(CurriculumLevelIntroScreen.class.getName(), intro.getComponent().getClassName());
        CurriculumLevelIntroScreen introScreen = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, intro).setup().get();
        introScreen.findViewById(R.id.play_button).performClick();
        Intent gameIntent = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(ConversationGameScreen.class.getName(), gameIntent.getComponent().getClassName());
        // The game reads the lesson's media once the user has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationGameScreen game = Robolectric.buildActivity(ConversationGameScreen.class, gameIntent).setup().get();

        // One loop pass per question; these two answers must match the game's questions in order,
        // and the count of 2 is checked against the result entries at the end.
        String[] answers = {"Nice to meet you, Tom.", "Yes, please."};
        for (String answer : answers) {
            // Up to 5 s (250 × 20 ms) for the question to play and recording to start on its own.
            for (int i = 0; i < 250 && !game.isRecording(); i++) {
                RealTimeMicrophone.waitFor(20);
            }
            assertTrue(game.isRecording());
            assertEquals(answer, ((TextView) game.findViewById(R.id.answer)).getText().toString());
            RealTimeMicrophone.waitFor(2500);
            // A single click ends the answer; unlike `LevelGamePlay`, the voice is not stopped
            // first.
            game.findViewById(R.id.record_button).performClick();
            TextView ranking = game.findViewById(R.id.tv_ranking_result);
            // The ranking view becoming visible is the sign that the score has arrived; this waits
            // up to 5 s for it.
            for (int i = 0; i < 250 && ranking.getVisibility() != View.VISIBLE; i++) {
                RealTimeMicrophone.waitFor(20);
            }
            assertEquals(game.getString(R.string.excellent), ranking.getText().toString());
            game.findViewById(R.id.skip_button_layout).performClick();
        }
        // After the last skip the report may start later rather than at once, so this waits for
        // the next started activity instead of reading it a single time.
        Intent report = OpenScreen.nextStarted(game, 250);

        assertNotNull(report);
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
        ConvoFinishedGameData finished = (ConvoFinishedGameData) GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        assertEquals("l_convo_1", finished.getLessonId());
        assertEquals(2, finished.getConvoGameResultEntries().size());
        // Entries are kept in answer order, so index 1 holds the second answer.
        assertEquals("Yes, please.", finished.getConvoGameResultEntries().get(1).getAnswer());
    }
}
