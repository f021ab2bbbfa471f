/*
 * Plays the business level 1 sentence stress game through `LevelGamePlay` and checks what the
 * screen shows once an answer is scored. The first test answers one sentence, skips to the next,
 * and checks that going back stops the recording that sentence started. The second answers only
 * the first sentence, skips past the other two, and reads the results the game left in
 * `GlobalContext` before it started the results screen. Each test ends its activity through pause,
 * stop and destroy.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * The first sentence of the business level: the reference plays, the answer is recorded and scored
 * by the speech server, and the game shows the points it computed.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceStressGameScreenTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true, 300);

    @Test
    public void recordedSentenceIsScored() throws Exception {
        // Category "business" with the helper's level id 1 is the same level that the second test
        // looks up as `LevelCategory.BUSINESS`, 1.
        ActivityController<SentenceStressGameScreen> controller = LevelGamePlay.open(SentenceStressGameScreen.class, "business");
        SentenceStressGameScreen screen = controller.get();
        TextView sentence = screen.findViewById(R.id.game_content_view);
        TextView total = screen.findViewById(R.id.total_score_view);
        View skip = screen.findViewById(R.id.skip_button);

        // The first sentence is shown before any answer is given.
        assertEquals("I have a meeting at ten.", sentence.getText().toString());
        LevelGamePlay.sayAnswer(screen);

        // Said well: the sentence's full points, the user is told to move on and may skip.
        assertEquals("100", total.getText().toString());
        assertEquals("Hey you are already green, you can move on now!",
                ((TextView) screen.findViewById(R.id.hints_view)).getText().toString());
        assertTrue(skip.isEnabled());
        skip.performClick();
        assertEquals("Please send me the report.", sentence.getText().toString());
        // The menu stops the recording that the next sentence started by itself.
        for (int i = 0; i < 200 && !screen.levelCompletionChecker.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertTrue(screen.levelCompletionChecker.isRecording());
        screen.onBackPressed();
        assertFalse(screen.levelCompletionChecker.isRecording());
        controller.pause().stop().destroy();
    }

    @Test
    public void lastSkipShowsTheResultAndKeepsTheBestScore() throws Exception {
        ActivityController<SentenceStressGameScreen> controller = LevelGamePlay.open(SentenceStressGameScreen.class, "business");
        SentenceStressGameScreen screen = controller.get();
        LevelGamePlay.sayAnswer(screen);
        View skip = screen.findViewById(R.id.skip_button);
        // These two skips move to the second and third sentences, neither of them answered; no
        // screen has been started yet, as the next line checks.
        skip.performClick();
        skip.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        skip.performClick();

        // The third sentence was the last: the results screen replaces the game with this play's points.
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameResultsScreenActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The game places its result in `GlobalContext`, and this test reads it from there rather
        // than from the started intent.
        ConversationSession result = GlobalContext.get(GlobalContext.GAME_RESULT);
        LevelManager levels = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        Level level = levels.getLevel(LevelCategory.BUSINESS, 1);
        // Only the first sentence was answered, so this play's score is that sentence's 100.
        assertEquals(100, result.getScore());
        // A previous high score of 0 means no earlier play of this level was recorded in this
        // test's state.
        assertEquals(0, result.getPreviousHighScore());
        // Percentage = score × 100 / level max = 10000 / max; for example, a max of 300 gives
        // 33.33 %, checked within 0.01.
        assertEquals(10000f / levels.getLevelMaxPoints().get(level), result.getScorePercentage(), 0.01f);
        // The level's stored score becomes this play's 100.
        assertEquals(100, level.getLevelScore());
        controller.pause().stop().destroy();
    }
}
