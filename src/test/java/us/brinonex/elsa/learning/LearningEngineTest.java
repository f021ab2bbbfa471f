/*
 * Feeds attempts for one exercise, keyed by m1, l1 and 3, straight into
 * LearningEngine.onStreamFinish and reads the stored summary back. setUp creates a LearningDB on
 * the Robolectric application and binds a fresh Preference in GlobalContext. Every attempt writes
 * to the same exercise key, so the attempts in the second test build on each other in the order
 * they are made.
 */
package us.brinonex.elsa.learning;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.prefs.Preference;

/**
 * The summary rules of the learning engine: scores under 30 count as 0, an incorrect attempt is capped
 * at 30, and a worse later attempt keeps the best score and type and the first non-zero score.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningEngineTest {
    private LearningEngine engine;

    @Before
    public void setUp() {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(RuntimeEnvironment.getApplication()));
        engine = new LearningEngine(new LearningDB(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    private LearnedExercise attempt(String scoreType, float score) {
        // An unknown game type keeps the attempt local (no word-bank upload).
        engine.onStreamFinish("hello", "m1", "l1", 3, 3, "no-such-game", "hello.wav", scoreType,
                Collections.emptyList(), Collections.emptyList(), score);
        // The record is read back with the same module, lesson and number used for the write, so
        // each attempt returns the updated summary of that one exercise.
        return engine.getLearnedExercise("m1", "l1", 3);
    }

    @Test
    public void lowScoresCountAsZeroAndIncorrectIsCappedAt30() {
        // 25 is under the threshold and is stored as 0; the incorrect 75 is capped and stored as
        // 30.
        assertEquals(0, attempt("correct", 25f).getBestScore());
        assertEquals(30, attempt("incorrect", 75f).getBestScore());
    }

    @Test
    public void aWorseAttemptKeepsTheBestScoreTypeAndTheFirstScore() {
        // Trace: 70 almost_correct is the first non-zero score, and then 90 correct becomes the
        // best. The incorrect 40 is capped at 30, which is below 90, so the best score and type
        // stay, the initial score stays 70, and there is still one summary entry.
        attempt("almost_correct", 70f);
        LearnedExercise best = attempt("correct", 90f);
        assertEquals(90, best.getBestScore());
        assertEquals("correct", best.getScoreType());

        LearnedExercise afterWorse = attempt("incorrect", 40f);
        assertEquals(90, afterWorse.getBestScore());
        assertEquals("correct", afterWorse.getScoreType());
        assertEquals(70, afterWorse.getInitialScore());
        assertEquals(1, engine.getSummaryExercises().size());
    }
}
