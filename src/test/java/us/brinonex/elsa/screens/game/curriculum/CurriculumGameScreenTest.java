/*
 * A single test follows the state of one lesson from the listing through to home's word bank. It
 * opens the word stress game from the intro, records one silent attempt and then three words whose
 * running totals reach 10, 20 and 30, and checks after each skip whether the report has been
 * started. It then checks the `FinishedGameData`, the report screen and the global score in
 * preferences, closes the report, and finds the saved words on the progress page. Finally it
 * retries "office" from there and checks the game's word-bank mode.
 */
package us.brinonex.elsa.screens.game.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.home.fragment.progress.ProgressTabPagesTest;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * The served word stress lesson from the Business tile: its intro opens the word stress game, each
 * word is recorded and scored by the speech server (its stress by how long it is held), and the lesson ends on its
 * report with the stress score the user server computed from the answers. The game saves the words to the user's word
 * bank, where home's progress page lists them; a word retried from there opens the game on that word alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumGameScreenTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true);
    // Inside the recording setup, which binds the preferences that sign-in writes.
    @Rule(order = 1)
    public final ListedLesson.Servers servers = new ListedLesson.Servers();

    @Test
    public void wordStressLessonPlaysToItsReport() throws Exception {
        Intent intro = ListedLesson.open(R.id.business_layout, "Word stress");
        assertEquals(CurriculumLevelIntroScreen.class.getName(), intro.getComponent().getClassName());
        CurriculumLevelIntroScreen introScreen = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, intro).setup().get();
        introScreen.findViewById(R.id.play_button).performClick();
        Intent game = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(CurriculumGameScreen.class.getName(), game.getComponent().getClassName());

        CurriculumGameScreen screen = Robolectric.buildActivity(CurriculumGameScreen.class, game).setup().get();
        // Runs the main looper's pending work so the game's setup is finished before recording
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        View record = screen.findViewById(R.id.record_button);
        View skip = screen.findViewById(R.id.skip_button_layout);
        TextView total = screen.findViewById(R.id.total_score_view);
        // Stopped with nothing said: the game says it could not understand it, gives no points and no hint.
        RealTimeMicrophone.stopSpeaking();
        record.performClick();
        RealTimeMicrophone.waitFor(1200);
        record.performClick();
        // Skip becoming enabled marks the end of scoring; this waits up to 5 s (250 × 20 ms).
        for (int i = 0; i < 250 && !skip.isEnabled(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals(screen.getString(R.string.sentence_not_decoded_error), ShadowToast.getTextOfLatestToast());
        assertEquals("0", total.getText().toString());
        assertNull(ShownViews.findShown(screen.findViewById(android.R.id.content), R.id.hints_view));
        // Stays null until the last skip; each loop pass checks that no report was started by an
        // earlier word.
        Intent report = null;
        // Each word is held long enough to be heard stressed, 10 points, even the first, said briefly (1.2 s).
        String[] totals = {"10", "20", "30"};
        for (int word = 1; word <= 3; word++) {
            assertNull(report);
            record.performClick();
            RealTimeMicrophone.waitFor(word == 1 ? 1200 : 2000);
            record.performClick();
            for (int i = 0; i < 250 && !skip.isEnabled(); i++) {
                RealTimeMicrophone.waitFor(20);
            }
            assertEquals(totals[word - 1], total.getText().toString());
            // The word stress game sets no percentage in its score circle, so none shows.
            assertNull(ShownViews.findShown(screen.findViewById(android.R.id.content), R.id.tvPercent));
            skip.performClick();
            // Half a second after the skip, then one read of the next started activity; only the
            // third word's pass gets the report.
            RealTimeMicrophone.waitFor(500);
            report = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(report);
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
        FinishedGameData finished = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        assertEquals("l_word_stress_1", finished.getLessonId());
        // The report's stress score is the user server's from the answers' stress scores: neither none nor full.
        GameReportScreen reportScreen = Robolectric.buildActivity(GameReportScreen.class, report).setup().get();
        // The cast truncates, for example 67.8 becomes 67, and the percent text below is compared
        // with that truncated value.
        int score = (int) finished.getNativeScorePercentage();
        assertTrue(score > 0 && score < 100);
        assertEquals("Stress score", ((TextView) reportScreen.findViewById(R.id.txt_p_score)).getText().toString());
        assertEquals(score + "%", ((TextView) reportScreen.findViewById(R.id.txt_score_in_percent)).getText().toString());
        // The learner's level follows it: beginner under 50, intermediate under 70, advanced under 90, expert from 90.
        int level = score < 50 ? R.string.level_beginner_ : score < 70 ? R.string.level_intermediate
                : score < 90 ? R.string.level_advanced : R.string.level_expert;
        assertEquals(reportScreen.getString(level), ((TextView) reportScreen.findViewById(R.id.txt_user_level)).getText().toString());
        // The global word stress score, the user server's over the lessons played, is this lesson's.
        assertEquals(finished.getNativeScorePercentage(), ((Preference) GlobalContext.get(GlobalContext.PREFS)).getGlobalScoreHolder().getWss(), 0.01f);

        // Home's word bank lists the words the game saved for the user, each said stressed: under Word stress, the
        // items mastered. Retrying 'office' opens the lesson on that word in the word-bank mode, without progress or Skip.
        reportScreen.findViewById(R.id.close_button).performClick();
        // Home is built separately on its progress page; clicking close on the report does not
        // hand over to it in this test.
        HomeScreenActivity home = ProgressTabPagesTest.progressPage().get();
        home.findViewById(R.id.word_bank_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btWordStress).performClick();
        home.findViewById(R.id.btMastered).performClick();
        TextView count = home.findViewById(R.id.tvCircleNo);
        // The word list fills in asynchronously, so this waits for the count; the assertion after
        // it fails if the wait ran out.
        OpenScreen.waitFor(() -> count.getText().toString().equals("3"));
        assertEquals("3", count.getText().toString());
        assertEquals("Items mastered", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        ListView words = home.findViewById(R.id.word_list);
        // The `ListView` only has child rows once it is laid out, and `getChildCount` counts only
        // those rows.
        OpenScreen.layOut(words);
        View office = null;
        // Stops at the first row reading "office"; if none matches, `office` stays null and the
        // assertion below fails.
        for (int i = 0; i < words.getChildCount() && office == null; i++) {
            View row = words.getChildAt(i);
            office = "office".equals(((TextView) row.findViewById(R.id.exercise)).getText().toString()) ? row : null;
        }
        assertNotNull(office);
        office.findViewById(R.id.retry).performClick();
        CurriculumGameScreen retry = Robolectric.buildActivity(CurriculumGameScreen.class,
                OpenScreen.nextStarted(home, CurriculumGameScreen.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("office", ((TextView) retry.findViewById(R.id.content_view)).getText().toString());
        // In word-bank mode the progress bar is not shown.
        assertNotEquals(View.VISIBLE, retry.findViewById(R.id.game_progress_bar).getVisibility());
        // Said again, the word is scored, and still no Skip is offered; the back arrow leaves for the word bank.
        View retryRecord = retry.findViewById(R.id.record_button);
        View retrySkip = retry.findViewById(R.id.skip_button_layout);
        retryRecord.performClick();
        RealTimeMicrophone.waitFor(2000);
        retryRecord.performClick();
        // Skip is polled for enabled even though it is never visible; enabled still marks the end
        // of scoring.
        for (int i = 0; i < 250 && !retrySkip.isEnabled(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        // The total counts only this one word's 10 points.
        assertEquals("10", ((TextView) retry.findViewById(R.id.total_score_view)).getText().toString());
        assertNotEquals(View.VISIBLE, retrySkip.getVisibility());
        retry.findViewById(R.id.menu_bar).performClick();
        assertTrue(retry.isFinishing());
        // Leaving through the back arrow starts no new screen; the game just finishes, returning
        // to the word bank beneath it.
        assertNull(shadowOf(retry).getNextStartedActivity());
    }
}
