/*
 * Test helper that opens a level game through a built intent and then drives one spoken answer
 * through recording and scoring. Both methods are static, and the private constructor keeps the
 * class from being instantiated.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.controls.GameState;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/** Test helper: a level game opened as the level intro opens it, and the user's answer said once. */
public final class LevelGamePlay {
    private LevelGamePlay() {
    }

    /**
     * Builds the intent with the given category key and level id 1, then `setup()` runs the
     * activity through create, start and resume, so the game has begun by the time the controller
     * is returned.
     */
    static <T extends GameBaseActivity> ActivityController<T> open(Class<T> game, String category) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), game);
        intent.putExtra("level.category.key", category);
        intent.putExtra("level.id.key", 1);
        return Robolectric.buildActivity(game, intent).setup();
    }

    /** The reference plays, recording starts by itself, and the answer is said until the score is in. */
    public static void sayAnswer(GameBaseActivity screen) throws InterruptedException {
        GameState state = screen.levelCompletionChecker;
        // Polls in 20 ms steps, up to 200 tries (about 4 s), for the game to start recording on
        // its own after the reference plays.
        for (int i = 0; i < 200 && !state.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertTrue(state.isRecording());
        // Speaks for 2.5 s, stops the voice, then clicks record to end the answer.
        RealTimeMicrophone.waitFor(2500);
        RealTimeMicrophone.stopSpeaking();
        screen.findViewById(R.id.record_button).performClick();
        // Waits up to 10 s (500 × 20 ms) for recording and then processing to finish, which is
        // when the score has arrived.
        for (int i = 0; i < 500 && (state.isRecording() || state.isProcessing()); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        RealTimeMicrophone.waitFor(1000);
    }
}
