/*
 * Checks the review fragment against three recorded pronunciation attempts: two marked "correct"
 * give a mastered count of 2, one marked "almost_correct" gives a difficult count of 1. setUp
 * binds the app context, preferences and a learning engine into GlobalContext before each test,
 * and tearDown clears them with onExit. Because GlobalContext is shared static state, this
 * clearing keeps each test's bindings out of the next one. The test hosts the fragment in a plain
 * FragmentActivity, reads its views, then taps the word-bank row and inspects the activity that
 * would be started.
 */
package us.brinonex.elsa.screens.home.fragment.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.LearningDB;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.home.custom.list.MyCustomListScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class ReviewFragmentTest {

    @Before
    public void setUp() {
        Context app = ApplicationProvider.getApplicationContext();
        GlobalContext.bind(GlobalContext.APP_CONTEXT, app);
        GlobalContext.bind(GlobalContext.PREFS, new Preference(app));
        // The engine writes through a LearningDB on the application context, so the attempts below
        // are stored before the fragment reads them.
        LearningEngine engine = new LearningEngine(new LearningDB(app));
        // An unknown game type keeps the attempts local (no word-bank upload).
        engine.onStreamFinish("hello", "m1", "l1", 1, 1, "no-such-game", "a.wav", "correct",
                Collections.emptyList(), Collections.emptyList(), 90f);
        engine.onStreamFinish("world", "m1", "l1", 2, 2, "no-such-game", "b.wav", "correct",
                Collections.emptyList(), Collections.emptyList(), 85f);
        // This is the only attempt whose result is "almost_correct", scored 60; it alone makes up
        // the difficult-word count of 1 asserted later. The two "correct" attempts, scored 90 and
        // 85, make up the mastered count of 2.
        engine.onStreamFinish("thanks", "m1", "l1", 3, 3, "no-such-game", "c.wav", "almost_correct",
                Collections.emptyList(), Collections.emptyList(), 60f);
        GlobalContext.bind(GlobalContext.LEARNING_ENGINE, engine);
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void showsWordCountsAndAWeekOfStreakDaysAndOpensTheWordBank() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReviewFragment review = new ReviewFragment();
        // commitNow attaches the fragment synchronously, so requireView below finds a created view
        // and does not throw.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, review).commitNow();

        // The test passes null and expects no exception; the assertions read the view after this
        // call.
        review.onAchievementSelected(null);

        View view = review.requireView();
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_words_mastered_count)).getText().toString());
        assertEquals("Mastered words", ((TextView) view.findViewById(R.id.tv_words_master)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.tv_words_improve_count)).getText().toString());
        assertEquals("Difficult word", ((TextView) view.findViewById(R.id.tv_word_difficult)).getText().toString());
        // The streak list always has seven items here, one per day of a week.
        assertEquals(7, ((RecyclerView) view.findViewById(R.id.rv_streaks)).getAdapter().getItemCount());
        assertEquals("0", ((TextView) view.findViewById(R.id.tv_completed_streak)).getText().toString());

        view.findViewById(R.id.ll_word_bank).performClick();
        // Robolectric records the intent instead of launching the activity, so the click can be
        // checked by reading the next started activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MyCustomListScreenActivity.class.getName(), started.getComponent().getClassName());
    }
}
