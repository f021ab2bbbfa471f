/*
 * Plays the travel level 1 word art game through `LevelGamePlay`. The first test checks that the
 * total goes from 0 to 20 once one answer is scored, that play-my-voice starts the feedback
 * player, and that recording works again after a full background cycle. The second answers both
 * sentences with a skip after each, checks that no recording file carries over between sentences,
 * and then builds the results screen from the intent the game started.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * The first sentence of the travel pronunciation level: the reference plays, the answer is recorded
 * and scored by the speech server, and the game shows the points of its "th" sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class WordArtGameScreenTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true, 300);

    @Test
    public void recordedSentenceIsScored() throws Exception {
        ActivityController<WordArtGameScreen> controller = LevelGamePlay.open(WordArtGameScreen.class, "travel");
        WordArtGameScreen screen = controller.get();
        TextView total = screen.findViewById(R.id.total_score_view);
        // Before any answer the total is "0", so the 20 below comes entirely from this answer.
        assertEquals("0", total.getText().toString());

        LevelGamePlay.sayAnswer(screen);

        // Both "th" sounds said well: 10 points each.
        assertEquals("20", total.getText().toString());
        // "Play my voice" plays the answer.
        screen.findViewById(R.id.play_button).performClick();
        // `feedbackPlayer` is read directly, which works because this test is in the game's
        // package.
        assertTrue(screen.feedbackPlayer.isPlaying());
        // Back from the background, an answer can be recorded again.
        controller.pause().stop().restart().start().resume();
        screen.findViewById(R.id.record_button).performClick();
        assertTrue(screen.levelCompletionChecker.isRecording());
        controller.pause().stop().destroy();
    }

    /** Both sentences said well: the results show the level's full points and 100 %. */
    @Test
    public void allGreenLevelEndsAtFullPercentage() throws Exception {
        // The controller is not kept, so this test never tears the activity down.
        WordArtGameScreen screen = LevelGamePlay.open(WordArtGameScreen.class, "travel").get();
        LevelGamePlay.sayAnswer(screen);
        screen.findViewById(R.id.skip_button).performClick();
        // The next sentence starts with no voice to play.
        assertFalse(new File(AppDirectoryPath.RECORDING_FILE_PATH).exists());
        LevelGamePlay.sayAnswer(screen);
        screen.findViewById(R.id.skip_button).performClick();

        // The results activity is built from the very intent the game started, so it receives the
        // same extras.
        GameResultsScreenActivity results = Robolectric.buildActivity(GameResultsScreenActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("100%", ((TextView) results.findViewById(R.id.game_percentage)).getText().toString());
        // 30 points earned of 30 possible; with the first sentence's 20, the second sentence adds
        // 10.
        assertEquals("30 / 30", ((TextView) results.findViewById(R.id.level_points)).getText().toString());
    }
}
