/*
 * Opens the conversation game the way the onboarding does and drives the user's turns through the
 * recording rule's microphone. sayAnswer waits for recording to start by itself, speaks for 2.5 s,
 * stops, and waits until recording ends. playToTheClosingLine repeats that for both answers,
 * skipping on after each, then waits for the show-result button. The tests check the score and
 * colours, the hand-off of the bound result to the review screen, and the menu's retry.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.model.ConversationResults;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * The user's turn in the first conversation level: the question plays, the answer is recorded and
 * scored by the speech server, and the game shows its score and colours the answer by the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationGameScreenTest {
    /**
     * This rule runs around every test to set up recording for the screen.
     */
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true, 300);

    @Test
    public void recordedAnswerIsScored() throws Exception {
        ConversationGameScreen screen = open();
        TextView question = screen.findViewById(R.id.question);
        TextView answer = screen.findViewById(R.id.answer);
        TextView total = screen.findViewById(R.id.total_score_view);

        // The question and answer texts are checked only after the turn, once the game has shown
        // them.
        sayAnswer(screen);
        assertEquals("Hi, is this seat taken?", question.getText().toString());
        assertEquals("No, please sit down.", answer.getText().toString());

        // Four words said well, ten points each.
        assertEquals("40", total.getText().toString());
        // One spoken answer gives exactly one attempt in the engine.
        assertEquals(1, screen.getConversationEngine().getAttempts().size());
        int green = screen.getResources().getColor(R.color.green);
        ForegroundColorSpan[] colours = ((Spanned) answer.getText()).getSpans(0, answer.length(), ForegroundColorSpan.class);
        // There is one span per word of the four-word answer, and all are green, which matches the
        // full 40 points.
        assertEquals(4, colours.length);
        for (ForegroundColorSpan colour : colours) {
            assertEquals(green, colour.getForegroundColor());
        }
        // Once the feedback sound has played, the user is told to move on.
        RealTimeMicrophone.waitFor(1000);
        assertEquals("Hey you are already green, you can move on now!",
                ((TextView) screen.findViewById(R.id.hint_text)).getText().toString());
    }

    @Test
    public void answeredConversationEndsOnItsReview() throws Exception {
        ConversationGameScreen screen = open();
        // The closing line has no answer: once it has played, "Next" ends the game.
        View next = playToTheClosingLine(screen);
        // Next is shown only once the closing line has played.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConversationGameResultsScreen.class.getName(), review.getComponent().getClassName());
        // The game binds its result in GlobalContext before it starts the review screen.
        ConversationResults result = (ConversationResults) GlobalContext.get(GlobalContext.GAME_RESULT);
        // One item for each of the two answered lines.
        assertEquals(2, result.getItems().size());
        assertEquals("No, please sit down.", result.getItems().get(0).getAnswerText());
        assertEquals(1, result.getType());
    }

    @Test
    public void retryAfterTheLastLineLetsTheUserAnswerAgain() throws Exception {
        ConversationGameScreen screen = open();
        View next = playToTheClosingLine(screen);

        // Retry from the menu starts the conversation over with the user's answer to record.
        screen.findViewById(R.id.menu_bar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener with its first item, the retry entry, the same way a tap
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Polls up to 200 rounds of 20 ms for the restarted conversation to begin recording.
        for (int i = 0; i < 200 && !screen.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_button).getVisibility());
        // Next is hidden again, because the conversation started over.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // The new answer is said to its score, so no recording outlives the test.
        sayAnswer(screen);
    }

    /** As the onboarding and the conversation level intro start the user's turn. */
    private static ConversationGameScreen open() {
        // Intent extras as the onboarding sets them: play selected, the love category and level 1.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ConversationGameScreen.class);
        intent.putExtra("is.convo.game.play.selected", true);
        intent.putExtra("level.category.key", "love");
        intent.putExtra("level.id.key", 1);
        return Robolectric.buildActivity(ConversationGameScreen.class, intent).setup().get();
    }

    /** Both answers are said and skipped on; returns "Next", waited for until the closing line has played. */
    private static View playToTheClosingLine(ConversationGameScreen screen) throws InterruptedException {
        // Two lines take an answer, and each is skipped after its feedback.
        for (int line = 0; line < 2; line++) {
            sayAnswer(screen);
            // Lets the feedback sound finish before skipping.
            RealTimeMicrophone.waitFor(1000);
            screen.findViewById(R.id.skip_button).performClick();
        }
        View next = screen.findViewById(R.id.show_result_button);
        // Polls up to 200 rounds of 20 ms until Next appears.
        for (int i = 0; i < 200 && next.getVisibility() != View.VISIBLE; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        return next;
    }

    /** The question plays, recording starts by itself, and the answer is said until it is scored. */
    private static void sayAnswer(ConversationGameScreen screen) throws InterruptedException {
        // Recording starts by itself after the question plays, so the loop only waits for it.
        for (int i = 0; i < 200 && !screen.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertTrue(screen.isRecording());
        // The microphone speaks for 2500 ms before the stop click.
        RealTimeMicrophone.waitFor(2500);
        screen.findViewById(R.id.record_button).performClick();
        // Up to 500 rounds of 20 ms for scoring to end the recording.
        for (int i = 0; i < 500 && screen.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
    }
}
