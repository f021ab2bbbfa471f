/*
 * Starts the word-list review screen from a finished game bound in GlobalContext and reads every
 * text shown in its list rows. One test gives the game two results and expects each sentence
 * followed by its percent. The other gives no results and expects the list stored in preferences
 * for the same module and lesson. Helpers build the results, bind the game, start the activity
 * with its title and button extras, and flatten the rows to texts in view order.
 */
package us.brinonex.elsa.screens.home.word.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.GameResultEntry;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;

@RunWith(RobolectricTestRunner.class)
public class WordListReviewScreenTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void reviewListShowsThePhrasesOfTheFinishedGame() {
        List<GameResultEntry> results = new ArrayList<>();
        // A score of 87.9 must show as "87%" (see the expected rows), so the screen drops the
        // fraction rather than rounding it up to 88.
        results.add(entry("s1", 1, "Nice to meet you", 87.9f));
        results.add(entry("s2", 2, "See you soon", 40f));
        bindFinishedGame(results);

        ActivityController<WordListReviewScreen> controller = start();
        WordListReviewScreen screen = controller.get();

        assertEquals("Word list", ((TextView) screen.findViewById(R.id.review_title)).getText().toString());
        List<String> rows = rowTexts(screen);
        assertEquals(List.of("Nice to meet you", "87%", "See you soon", "40%"), rows);

        ((Button) screen.findViewById(R.id.review_button)).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedWordListIsShownWhenTheGameBringsNoResults() {
        Preference preference = new Preference(ApplicationProvider.getApplicationContext());
        // checkCurrentDataModel runs before onStreamFinish so the stored phrase is filed under
        // module1/lesson1, the same pair bindFinishedGame uses; the screen then shows it because
        // the game brings no results.
        preference.getWordListDataPrefsHandler().checkCurrentDataModel("module1", "lesson1");
        preference.getWordListDataPrefsHandler().onStreamFinish("s9", 9, "Good morning", Collections.emptyList(), 72f);
        GlobalContext.bind(GlobalContext.PREFS, preference);
        bindFinishedGame(new ArrayList<>());

        WordListReviewScreen screen = start().get();

        assertEquals(List.of("Good morning", "72%"), rowTexts(screen));
    }

    /**
     * Fills only the stream id, exercise id, sentence and score that the rows need; every other
     * argument is zero, empty or null, and the last one is 100.
     */
    private static GameResultEntry entry(String streamId, int exerciseId, String sentence, float score) {
        return new GameResultEntry(streamId, exerciseId, 0, sentence, 0, 0f, score, 0f, 0f, 0,
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                null, null, null, null, null, null, null, null, null, 100);
    }

    /**
     * Always module1/lesson1 with a pronunciation game type, matching the module and lesson used
     * for the stored list in the second test.
     */
    private static void bindFinishedGame(List<GameResultEntry> results) {
        GlobalContext.bind(GlobalContext.FINISHED_GAME_DATA, new FinishedGameData("module1", "lesson1",
                GameType.PRONUNCIATION, results, 0, 0f, 0f, "beginner", 1, 0));
    }

    /**
     * The title and button text come in as intent extras, which is why the test can assert "Word
     * list" as the title.
     */
    private static ActivityController<WordListReviewScreen> start() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WordListReviewScreen.class);
        intent.putExtra("word.list.review.title", "Word list");
        intent.putExtra("word.list.review.button.text", "Done");
        return Robolectric.buildActivity(WordListReviewScreen.class, intent).setup();
    }

    private static List<String> rowTexts(WordListReviewScreen screen) {
        RecyclerView list = screen.findViewById(R.id.rv_wordlist_review);
        // The list is laid out first, because a RecyclerView attaches no row views until it has
        // been measured and laid out; before that getChildCount would be 0.
        OpenScreen.layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Walks depth-first in child order, so each row gives its sentence before its percent, e.g.
     * "See you soon" then "40%". Buttons extend TextView, so their labels would be collected too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
