/*
 * Drives the served IELTS lesson end to end under Robolectric: ListedLesson.open yields the Intent
 * the Business tile starts, the game screen is built from it, and the test polls until recording
 * starts by itself. A tap then ends that recording. The test reads the spans on the coloured
 * answer and the total, and clicks the span over "bank". It then builds the word practice from the
 * Intent the game started, records the word again and checks its colour and score. Each polling
 * loop allows 250 tries of 20 ms, so a wait fails its assertion after about 5 seconds.
 */
package us.brinonex.elsa.screens.game.ielts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;

/**
 * The served IELTS lesson from the Business tile: the answer is scored by phoneme, its words are
 * coloured and the total counts them; its highlighted word opens the word practice, which scores a
 * recording of the word.
 */
@RunWith(RobolectricTestRunner.class)
public class IELTSGameScreenTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true, 300);
    // Inside the recording setup, which binds the preferences that sign-in writes.
    @Rule(order = 1)
    public final ListedLesson.Servers servers = new ListedLesson.Servers();

    @Test
    public void answerIsScoredByPhonemeAndItsWordIsPractised() throws Exception {
        Intent intent = ListedLesson.open(R.id.business_layout, "IELTS");
        assertEquals(IELTSGameScreen.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs the work those steps posted, so the question can play before recording is polled.
        IELTSGameScreen screen = Robolectric.buildActivity(IELTSGameScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView answer = screen.findViewById(R.id.answer);
        // Stops early as soon as isRecording turns true; the answer text is only checked after
        // this.
        for (int i = 0; i < 250 && !screen.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        // The question has played, its answer shows and the recording started by itself: the answer is said in full.
        assertEquals("I work in a bank in the city.", answer.getText().toString());
        // Leaves 3000 ms of audio in the recording that began by itself; the following click on
        // the record button ends it and sends it for scoring.
        RealTimeMicrophone.waitFor(3000);
        screen.findViewById(R.id.record_button).performClick();
        View guide = screen.findViewById(R.id.tv_guide);
        // The guide view turning visible is taken as the sign that the scored answer has been
        // drawn.
        for (int i = 0; i < 250 && guide.getVisibility() != View.VISIBLE; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals(View.VISIBLE, guide.getVisibility());

        // Eight words scored normal, each worth its phoneme score.
        int green = ContextCompat.getColor(screen, PhonemeScoreType.NORMAL.getColor());
        Spanned shown = (Spanned) answer.getText();
        // Index 2 is the "w" of "work" and index 12 the "b" of "bank": "I"=0, space=1, "work"=2–5,
        // space=6, "in"=7–8, space=9, "a"=10, space=11, "bank"=12–15.
        assertEquals(green, colourAt(shown, 2));
        assertEquals(green, colourAt(shown, 12));
        assertEquals(String.valueOf(8 * PhonemeScoreType.NORMAL.getScore()),
                ((TextView) screen.findViewById(R.id.total_score_view)).getText().toString());

        // Spans over the range 12–13 cover only the "b" of "bank"; exactly one clickable span
        // there means a single link sits on that word.
        ClickableSpan[] bank = shown.getSpans(12, 13, ClickableSpan.class);
        assertEquals(1, bank.length);
        // The span's onClick is called directly instead of through a touch; Robolectric records
        // the Intent the screen starts, and getNextStartedActivity returns it.
        bank[0].onClick(answer);
        Intent practiceIntent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(practiceIntent);
        assertEquals(IELTSPracticeIndividualWord.class.getName(), practiceIntent.getComponent().getClassName());

        IELTSPracticeIndividualWord practice = Robolectric.buildActivity(IELTSPracticeIndividualWord.class, practiceIntent)
                .setup().get();
        TextView total = practice.findViewById(R.id.total_score_view);
        assertEquals("bank", ((TextView) practice.findViewById(R.id.content_view)).getText().toString());
        // Before anything new is recorded, the practice total is the score the answer already gave
        // "bank".
        assertEquals(String.valueOf(PhonemeScoreType.NORMAL.getScore()), total.getText().toString());
        // The word said again is scored by its phoneme: coloured, and the total is its score.
        View record = practice.findViewById(R.id.record_button);
        // Two clicks 1500 ms apart start and stop a recording of the word.
        record.performClick();
        RealTimeMicrophone.waitFor(1500);
        record.performClick();
        View play = practice.findViewById(R.id.play_button);
        // The play button becoming visible marks the end of scoring for the new recording; the
        // loop allows the same 5 seconds.
        for (int i = 0; i < 250 && play.getVisibility() != View.VISIBLE; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals(View.VISIBLE, play.getVisibility());
        // Index 0 is the "b" of "bank", the word's first letter.
        assertEquals(green, colourAt((Spanned) ((TextView) practice.findViewById(R.id.content_view)).getText(), 0));
        assertEquals(String.valueOf(PhonemeScoreType.NORMAL.getScore()), total.getText().toString());
    }

    /**
     * Returns the colour of the last ForegroundColorSpan that getSpans reports over the char at
     * index. It returns 0 when none covers it, so an uncoloured char never equals a real colour
     * such as the normal green.
     */
    private static int colourAt(Spanned text, int index) {
        ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans.length > 0 ? spans[spans.length - 1].getForegroundColor() : 0;
    }
}
