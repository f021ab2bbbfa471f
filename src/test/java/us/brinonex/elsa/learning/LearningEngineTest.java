package us.brinonex.elsa.learning;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.prefs.Preference;

@RunWith(RobolectricTestRunner.class)
public class LearningEngineTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private LearningEngine engine;

    @Before
    public void setUp() {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, context);
        GlobalContext.bind(GlobalContext.PREFS, new Preference(context));
        engine = new LearningEngine(new LearningDB(context));
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    private void attempt(String scoreType, float score) {
        engine.onStreamFinish("hello", "m1", "l1", 4, 4, "pronunciation", "sounds/hello.wav", scoreType,
                new ArrayList<>(), new ArrayList<>(), score);
    }

    private LearnedExercise only() {
        List<LearnedExercise> summaries = engine.getSummaryExercises();
        assertEquals(1, summaries.size());
        return summaries.get(0);
    }

    @Test
    public void anIncorrectAnswerCountsAtMostThirty() {
        attempt("incorrect", 75f);

        assertEquals(30, only().getBestScore());
        assertEquals(30, only().getInitialScore());
    }

    @Test
    public void aLowScoreCountsAsNothing() {
        attempt("almost_correct", 20f);

        assertEquals(0, only().getBestScore());
    }

    @Test
    public void laterAttemptsKeepTheBestAndTheFirstScore() {
        attempt("almost_correct", 64f);
        attempt("correct", 92f);
        attempt("almost_correct", 70f);

        LearnedExercise exercise = only();
        assertEquals(92, exercise.getBestScore());
        assertEquals(64, exercise.getInitialScore());
        assertEquals("correct", exercise.getScoreType());
    }

    @Test
    public void summariesSurviveANewEngine() {
        attempt("correct", 88f);

        LearningEngine reopened = new LearningEngine(new LearningDB(context));
        assertEquals(1, reopened.getSummaryExercises().size());
        assertEquals(88, reopened.getSummaryExercises().get(0).getBestScore());
    }
}
