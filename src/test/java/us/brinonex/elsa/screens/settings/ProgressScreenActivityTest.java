/*
 * Sets one level's score to a quarter of the maximum total points and checks the progress screen's
 * points and percentage texts. It then checks that the back button finishes the screen. The
 * launcher is set up first so the global context holds a level manager, and tearDown clears that
 * global state after each test.
 */
package us.brinonex.elsa.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.screens.main.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class ProgressScreenActivityTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void showsPointsAndShareOfMaxPoints() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        Level first = levelManager.getLevel(LevelCategory.LOVE, 1);
        int maxPoints = levelManager.getMaxTotalPoints();
        // The expected texts use the same integer division. For a maximum of 10, the score is 2
        // and the percentage is round(2 × 100 / 10) = 20, so the check holds even when the maximum
        // is not a multiple of 4.
        first.setLevelScore(maxPoints / 4);

        ActivityController<ProgressScreenActivity> controller =
                Robolectric.buildActivity(ProgressScreenActivity.class).setup();
        ProgressScreenActivity screen = controller.get();

        assertEquals(String.valueOf(maxPoints / 4), ((TextView) screen.findViewById(R.id.points)).getText().toString());
        assertEquals(Math.round((maxPoints / 4) * 100f / maxPoints) + "%",
                ((TextView) screen.findViewById(R.id.game_percentage)).getText().toString());

        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
