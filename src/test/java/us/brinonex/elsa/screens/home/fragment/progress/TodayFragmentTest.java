/*
 * Opens the today fragment inside the progress screen with no practice recorded. It expects zero
 * lessons and minutes, "N/A" for the score, a hidden lessons title and no next-lesson block.
 * tearDown clears GlobalContext so whatever the launch binds does not reach the next test.
 */
package us.brinonex.elsa.screens.home.fragment.progress;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.screens.settings.ProgressScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void aDayWithoutPracticeShowsZerosAndNoNextLesson() {
        // The launcher is built and set up first, so whatever its start-up binds into
        // GlobalContext is already there when the progress screen is created.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ProgressScreenActivity host = Robolectric.buildActivity(ProgressScreenActivity.class).setup().get();
        TodayFragment today = new TodayFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, today).commitNow();

        View view = today.requireView();
        assertEquals("0", ((TextView) view.findViewById(R.id.lessons_count)).getText().toString());
        assertEquals("0", ((TextView) view.findViewById(R.id.minutes_count)).getText().toString());
        assertEquals("N/A", ((TextView) view.findViewById(R.id.native_speaker_score)).getText().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.lessons_finished_today_title).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.next_lesson_layout).getVisibility());
        String lastDayLetter = ((TextView) view.findViewById(R.id.score_progress_friday)).getText().toString();
        // Only the length of the last day's label is checked, so the test passes on whatever
        // weekday it runs.
        assertEquals(1, lastDayLetter.length());
    }
}
