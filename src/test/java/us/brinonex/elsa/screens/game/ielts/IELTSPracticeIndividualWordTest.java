/*
 * Builds IELTSPracticeIndividualWord straight from a hand-made Intent and checks what it shows for
 * a given link score and what it hands back on back press. startPractice binds the lesson JSON in
 * GlobalContext, fills the extras, and runs AppInitializer on the not-yet-created activity before
 * setup(), so both are in place before onCreate. tearDown clears GlobalContext so the bound lesson
 * cannot reach the next test.
 */
package us.brinonex.elsa.screens.game.ielts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;

/**
 * The word practice an IELTS answer opens for one of its linked words: it shows the word with the
 * score the answer gave it and hands that score back when the learner leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class IELTSPracticeIndividualWordTest {
    /**
     * One lesson, id "7", holding one exercise, id 3, whose sentence is "water" with two phoneme
     * ranges, 0–1 and 2–4. The ids match the "lesson.id.key" and "reference.exercise.id" extras
     * set in startPractice.
     */
    private static final String LESSON = "{\"id\":\"7\",\"parent_module\":\"1\",\"title\":\"IELTS speaking\","
            + "\"difficulty_level\":\"easy\",\"exercises\":[{\"id\":3,\"game_type\":\"ielts\","
            + "\"speaking_content\":{\"sentence\":\"water\",\"phonemes\":["
            + "{\"start_index\":0,\"end_index\":1},{\"start_index\":2,\"end_index\":4}]}}]}";

    @After
    public void tearDown() {
        // Drops every GlobalContext binding made by startPractice, including the lesson JSON.
        GlobalContext.onExit();
    }

    @Test
    public void practiceShowsTheLinkScoreAndReturnsIt() {
        IELTSPracticeIndividualWord practice = startPractice(18);

        assertEquals("water", ((TextView) practice.findViewById(R.id.content_view)).getText().toString());
        // The total shows the "highlight.word.score" extra unchanged, since nothing has been
        // recorded yet.
        assertEquals("18", ((TextView) practice.findViewById(R.id.total_score_view)).getText().toString());
        // Two phonemes can score 20; below that the hint is offered instead of the excellent mark.
        assertEquals(View.GONE, practice.findViewById(R.id.iv_excellent_correct_feedback).getVisibility());
        assertEquals(View.VISIBLE, practice.findViewById(R.id.hints_layout).getVisibility());

        // No new recording was made, so on leaving, both the previous and the current score
        // returned are still the 18 passed in.
        practice.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(practice).getResultCode());
        Intent result = shadowOf(practice).getResultIntent();
        // The -1 default makes a missing extra fail the comparison instead of reading as a score.
        assertEquals(18, result.getIntExtra("highlight.word.prev.score", -1));
        assertEquals(18, result.getIntExtra("highlight.word.score", -1));
    }

    @Test
    public void fullLinkScoreShowsTheExcellentMark() {
        // 20 is the most the two phonemes can give (10 + 10), so this case takes the excellent
        // branch.
        IELTSPracticeIndividualWord practice = startPractice(20);

        assertEquals(View.VISIBLE, practice.findViewById(R.id.iv_excellent_correct_feedback).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.hints_layout).getVisibility());
    }

    /**
     * Opens the practice with the extras IELTSGameScreen.onLinkClick puts on its Intent.
     */
    private static IELTSPracticeIndividualWord startPractice(int linkScore) {
        // Bound before the activity is built so the lesson can be read while the activity is
        // created.
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, LESSON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IELTSPracticeIndividualWord.class);
        intent.putExtra("module.id.key", "ielts_module");
        intent.putExtra("lesson.id.key", "7");
        intent.putExtra("order.id.key", 1);
        intent.putExtra("reference.exercise.id", 3);
        intent.putExtra("question.index.key", 0);
        intent.putExtra("resource.path", "ielts_module/7");
        intent.putExtra("highlight.word.score", linkScore);
        intent.putExtra("ielts.phoneme.feedback", "[]");
        // Splits the link score over the two phonemes so they sum to it: 18 gives {8, 10} and 20
        // gives {10, 10}.
        intent.putExtra("score.of.phonemes.inside.link.array", new int[]{linkScore - 10, 10});
        ActivityController<IELTSPracticeIndividualWord> controller =
                Robolectric.buildActivity(IELTSPracticeIndividualWord.class, intent);
        // Initialises the app against the created-but-not-started activity, before setup() drives
        // onCreate.
        AppInitializer.initialize(controller.get());
        return controller.setup().get();
    }
}
