/*
 * Binds a ConversationResults holding one attempt as the game result, sets up the results screen,
 * and checks that it lists the question and the answer and colours the answer from its phonemes.
 * It then checks that Next starts the level results. The result reaches the screen through
 * GlobalContext, so it is bound before setup, and tearDown clears it.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.model.ConversationResults;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;

/**
 * The exchanges of a played conversation level: each question with the user's answer coloured by
 * its scored sounds, then on to the level's results.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationGameResultsScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void answersAreListedThenTheResultsFollow() {
        // One attempt with its question, answer, two phonemes marked "normal" and "empty", and an
        // audio file name; the single green span checked below is all the colour these phonemes
        // produce.
        ConversationGameEngine.Attempt attempt = new ConversationGameEngine.Attempt("Hi, is this seat taken?", 0,
                "No, please sit down.", Arrays.asList(new Phoneme("normal", 0, 1), new Phoneme("empty", 4, 9)), "pair_0.wav");
        // Bound before setup, because the screen reads the result while it is being created.
        GlobalContext.bind(GlobalContext.GAME_RESULT, new ConversationResults(LevelCategory.LOVE, 1, 40, 0, 66f,
                Collections.singletonList(attempt), 0));
        ConversationGameResultsScreen results = Robolectric.buildActivity(ConversationGameResultsScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationGameResultsScreen.class)).setup().get();

        LinearLayout rows = results.findViewById(R.id.conversation_container);
        // One attempt gives exactly one row.
        assertEquals(1, rows.getChildCount());
        assertEquals("Hi, is this seat taken?", ((TextView) rows.getChildAt(0).findViewById(R.id.question)).getText().toString());
        TextView answer = rows.getChildAt(0).findViewById(R.id.answer);
        assertEquals("No, please sit down.", answer.getText().toString());
        ForegroundColorSpan[] colours = ((Spanned) answer.getText()).getSpans(0, answer.length(), ForegroundColorSpan.class);
        // Only one colour span comes from the two phonemes.
        assertEquals(1, colours.length);
        assertEquals(results.getResources().getColor(R.color.green), colours[0].getForegroundColor());

        results.findViewById(R.id.next_button).performClick();

        // Next leads on to the level's results screen.
        assertEquals(GameResultsScreenActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }
}
