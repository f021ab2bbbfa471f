/*
 * Opens the sentence stress lesson from the Business tile and builds IntonationGameScreen from the
 * Intent it starts. It closes the first-run help dialog, then checks the three word views of the
 * first sentence before and after one spoken answer. The test then records and skips through the
 * remaining sentences until the last skip starts GameReportScreen. It reads FinishedGameData from
 * GlobalContext and checks that the report prints its native score under the stress label. top and
 * bottom read a word's upper or lower view only when it is visible, so they tell whether a word is
 * drawn high or low.
 */
package us.brinonex.elsa.screens.game.intonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * A sentence said in the intonation game, opened from the Business tile's sentence stress lesson: the words are drawn high or low as the lesson expects,
 * and the score the speech server gave appears in the ring; the lesson's last sentence leads to its report.
 */
@RunWith(RobolectricTestRunner.class)
public class IntonationGameScreenTest {
    // Feedback sounds are skipped with the phone muted; the score shows once they are done.
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true);
    // Inside the recording setup, which binds the preferences that sign-in writes.
    @Rule(order = 1)
    public final ListedLesson.Servers servers = new ListedLesson.Servers();

    @Test
    public void spokenSentenceIsDrawnWithItsScore() throws Exception {
        // The returned Intent must name IntonationGameScreen, or the lesson opened some other
        // game.
        Intent intent = ListedLesson.open(R.id.business_layout, "Sentence stress");
        assertEquals(IntonationGameScreen.class.getName(), intent.getComponent().getClassName());
        IntonationGameScreen screen = Robolectric.buildActivity(IntonationGameScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first time, the help card comes first; closing it shows the first sentence.
        ShadowDialog.getLatestDialog().findViewById(R.id.intonation_help_got_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // content_layout holds one child per word: "I", "love" and "tea." give three children,
        // with the full stop kept on the last word.
        ViewGroup words = screen.findViewById(R.id.content_layout);
        assertEquals(3, words.getChildCount());
        assertEquals("love", top(words, 1));
        assertEquals("I", bottom(words, 0));
        // Before anything is said, the word carries no colour span, so colour() gives 0.
        assertEquals(0, colour(words.getChildAt(1).findViewById(R.id.word_top)));

        View record = screen.findViewById(R.id.record_button);
        record.performClick();
        // The 3000 ms wait is followed by a check that the first click really started recording,
        // before the second click stops it.
        RealTimeMicrophone.waitFor(3000);
        assertTrue(screen.isRecording());
        record.performClick();
        View scoreLayout = screen.findViewById(R.id.score_percentage_layout);
        // Scoring is given up to 500 tries of 20 ms, about 10 seconds, before the score layout
        // must be visible.
        for (int i = 0; i < 500 && scoreLayout.getVisibility() != View.VISIBLE; i++) {
            RealTimeMicrophone.waitFor(20);
        }

        assertEquals(View.VISIBLE, scoreLayout.getVisibility());
        String percentage = ((TextView) screen.findViewById(R.id.game_percentage)).getText().toString();
        // Only the form is checked, digits followed by "%", such as "85%", since the number comes
        // from the speech server.
        assertTrue(percentage, percentage.matches("\\d+%"));
        // Scoring redraws colours but keeps the same three words and their high or low placement.
        assertEquals(3, words.getChildCount());
        assertEquals("love", top(words, 1));
        assertEquals("tea.", bottom(words, 2));
        // Each word the server marked is coloured by its result.
        int green = screen.getResources().getColor(R.color.intonation_word_green_color);
        // "love" is checked in its top view and "tea." in its bottom view, the places where each
        // word is drawn.
        assertEquals(green, colour(words.getChildAt(1).findViewById(R.id.word_top)));
        assertEquals(green, colour(words.getChildAt(2).findViewById(R.id.word_bottom)));

        // The other two sentences said, the last skip ends the lesson on its report, whose stress score the user
        // server computed from the answers' prominence scores.
        View skip = screen.findViewById(R.id.skip_button);
        // Stays null until the third skip opens the report; the loop condition also ends the loop
        // once it is set.
        Intent report = null;
        for (int sentence = 1; sentence <= 3 && report == null; sentence++) {
            // The first sentence was already recorded above, so only the second and third are
            // recorded here.
            if (sentence > 1) {
                record.performClick();
                RealTimeMicrophone.waitFor(1500);
                record.performClick();
            }
            // Skip is enabled only after the answer is handled; up to 10 seconds of polling are
            // allowed.
            for (int i = 0; i < 500 && !skip.isEnabled(); i++) {
                RealTimeMicrophone.waitFor(20);
            }
            // The third skip is the last one, so only then is a started screen awaited.
            skip.performClick();
            if (sentence == 3) {
                report = OpenScreen.nextStarted(screen, 250);
            } else {
                // Gives the screen 5000 ms to move on to the next sentence before it is recorded.
                RealTimeMicrophone.waitFor(5000);
            }
        }
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
        GameReportScreen reportScreen = Robolectric.buildActivity(GameReportScreen.class, report).setup().get();
        FinishedGameData finished = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        // The cast drops the fraction, for example 72.6 gives 72, which is the number the report
        // is expected to print before "%".
        int score = (int) finished.getNativeScorePercentage();
        assertTrue(score > 0);
        assertEquals("Stress score", ((TextView) reportScreen.findViewById(R.id.txt_p_score)).getText().toString());
        assertEquals(score + "%", ((TextView) reportScreen.findViewById(R.id.txt_score_in_percent)).getText().toString());
    }

    /**
     * Returns the word's top text only when that view is visible; null means the word is not drawn
     * high.
     */
    private static String top(ViewGroup words, int index) {
        TextView view = words.getChildAt(index).findViewById(R.id.word_top);
        return view.getVisibility() == View.VISIBLE ? shown(view) : null;
    }

    /**
     * Same as top for the lower view; "I" found here means the word is drawn low.
     */
    private static String bottom(ViewGroup words, int index) {
        TextView view = words.getChildAt(index).findViewById(R.id.word_bottom);
        return view.getVisibility() == View.VISIBLE ? shown(view) : null;
    }

    /**
     * Uses the first foreground span over the whole text, since a word is coloured as one unit; 0
     * when there is none.
     */
    private static int colour(TextView view) {
        ForegroundColorSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class);
        return spans.length > 0 ? spans[0].getForegroundColor() : 0;
    }

    /** The word views put a narrow space between letters. */
    private static String shown(TextView view) {
        // Each U+00A0 is removed, so a view showing "l o v e" with no-break spaces compares equal
        // to "love".
        return view.getText().toString().replace("\u00A0", "");
    }
}
