/*
 * Each test binds a one-exercise lesson as JSON into `GlobalContext` and then opens
 * `CurriculumGameScreenV3` on that lesson's module and lesson ids. The first test records 1.5 s
 * and checks that a percentage between 1 and 100 appears. The second binds a long sentence, so
 * that two short answers score under 40, and checks that Continue stays hidden after the first
 * such answer and shows after the second.
 */
package us.brinonex.elsa.screens.game.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * Answers recorded in the sound game and scored by the speech server stand-in: the score shows,
 * and an answer scored incorrect must be tried once more before Continue shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumGameScoringTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(false);

    /**
     * Binds the default sentence before every test; the second test calls `bindLesson` again
     * before `openLesson`, this time with a longer sentence.
     */
    @Before
    public void setUp() {
        bindLesson("Nice to meet you");
    }

    /**
     * A single pronunciation exercise in module "m1", lesson "l1", serialized with the app's Gson.
     * These ids must match the extras in `openLesson`.
     */
    private static void bindLesson(String sentence) {
        SpeakingContent content = new SpeakingContent(sentence, new ArrayList<>(), new ArrayList<>());
        Exercise exercise = new Exercise(1, "pronunciation", "normal_question", "m1", "l1", content, null, null);
        LessonData lesson = new LessonData("1", "1", "Greetings", "beginner", Collections.singletonList(exercise));
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, GsonFactory.get().toJson(lesson));
    }

    /**
     * The module and lesson extras repeat the ids in the bound lesson, and the resource path
     * combines them as "m1/l1".
     */
    private static CurriculumGameScreenV3 openLesson() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CurriculumGameScreenV3.class);
        intent.putExtra("module.id.key", "m1");
        intent.putExtra("lesson.id.key", "l1");
        intent.putExtra("resource.path", "m1/l1");
        CurriculumGameScreenV3 screen = Robolectric.buildActivity(CurriculumGameScreenV3.class, intent).setup().get();
        // Runs the main looper's pending work so the screen is fully set up before the test clicks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void recordedAnswerIsScoredByTheSpeechServer() throws Exception {
        CurriculumGameScreenV3 screen = openLesson();
        View record = screen.findViewById(R.id.record_button);

        record.performClick();
        RealTimeMicrophone.waitFor(1500);
        // Still recording 1.5 s after the first click; the second click then stops the recording.
        assertTrue(screen.isRecording());
        record.performClick();
        TextView percentage = screen.findViewById(R.id.native_speaker_percentage);
        // Empty text means no score yet; this polls up to 6 s (300 × 20 ms).
        for (int i = 0; i < 300 && percentage.getText().length() == 0; i++) {
            RealTimeMicrophone.waitFor(20);
        }

        assertFalse(screen.isRecording());
        // If the text is still empty or not a number after the wait, `parseInt` throws and the
        // test fails.
        int score = Integer.parseInt(percentage.getText().toString());
        assertTrue(score > 0 && score <= 100);
    }

    /**
     * Records for the given time and returns the percentage shown. The text is cleared first so
     * the poll waits for this answer's score rather than the previous one, and there is a further
     * 300 ms wait after the score appears before the caller looks for Continue.
     */
    private static int answer(CurriculumGameScreenV3 screen, long millis) throws InterruptedException {
        View record = screen.findViewById(R.id.record_button);
        TextView percentage = screen.findViewById(R.id.native_speaker_percentage);
        percentage.setText("");
        record.performClick();
        RealTimeMicrophone.waitFor(millis);
        record.performClick();
        for (int i = 0; i < 300 && percentage.getText().length() == 0; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        RealTimeMicrophone.waitFor(300);
        return Integer.parseInt(percentage.getText().toString());
    }

    @Test
    public void incorrectAnswerIsTriedAgainBeforeContinue() throws Exception {
        // A sentence this long against only 1.2 s of speech is what keeps both scores below 40.
        bindLesson("When we arrive at the station tomorrow morning we will buy two tickets for the early train "
                + "to the city and then we will walk along the river to the old market near the bridge");
        CurriculumGameScreenV3 screen = openLesson();
        View content = screen.findViewById(android.R.id.content);

        assertTrue(answer(screen, 1200) < 40);
        // After the first low score, Continue is not among the views the user can see.
        assertNull(ShownViews.findShown(content, R.id.tv_continue));

        assertTrue(answer(screen, 1200) < 40);
        // The second low score on the same sentence brings Continue up.
        assertNotNull(ShownViews.findShown(content, R.id.tv_continue));
    }
}
