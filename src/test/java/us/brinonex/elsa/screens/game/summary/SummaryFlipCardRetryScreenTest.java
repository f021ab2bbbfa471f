package us.brinonex.elsa.screens.game.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Retrying one exercise of the current lesson from its summary: the chosen exercise is shown; an
 * index the lesson does not have closes the screen with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryFlipCardRetryScreenTest {
    private static final String LESSON = "{\"id\":\"4\",\"parent_module\":\"1\",\"title\":\"Words\","
            + "\"difficulty_level\":\"easy\",\"exercises\":["
            + "{\"id\":1,\"game_type\":\"pronunciation\",\"speaking_content\":{\"sentence\":\"water\",\"phonemes\":[]}},"
            + "{\"id\":2,\"game_type\":\"pronunciation\",\"speaking_content\":{\"sentence\":\"coffee\",\"phonemes\":[]}}]}";

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void retryShowsTheChosenExercise() {
        SummaryFlipCardRetryScreen retry = startRetry(1).setup().get();

        assertFalse(retry.isFinishing());
        assertEquals("coffee", ((TextView) retry.findViewById(R.id.content_view)).getText().toString());
    }

    @Test
    public void missingExerciseClosesTheRetry() {
        // A screen that finishes in onCreate is not resumed.
        SummaryFlipCardRetryScreen retry = startRetry(5).create().get();

        assertTrue(retry.isFinishing());
        assertEquals(retry.getString(R.string.failed_to_retry), ShadowToast.getTextOfLatestToast());
    }

    private static ActivityController<SummaryFlipCardRetryScreen> startRetry(int questionIndex) {
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, LESSON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryFlipCardRetryScreen.class);
        intent.putExtra("module.id.key", "words_module");
        intent.putExtra("lesson.id.key", "4");
        intent.putExtra("order.id.key", 1);
        intent.putExtra("resource.path", "words_module/4");
        intent.putExtra("question.index.key", questionIndex);
        ActivityController<SummaryFlipCardRetryScreen> controller =
                Robolectric.buildActivity(SummaryFlipCardRetryScreen.class, intent);
        AppInitializer.initialize(controller.get());
        return controller;
    }
}
