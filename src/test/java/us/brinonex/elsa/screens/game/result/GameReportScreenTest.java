/*
 * Checks the level GameReportScreen names for lesson scores on either side of each boundary, along
 * with the lesson and overall percentages it prints. Before each test the app context and a
 * Preference are bound in GlobalContext. report() binds a FinishedGameData with the chosen lesson
 * and overall scores and builds the screen from a plain Intent. tearDown clears every binding.
 */
package us.brinonex.elsa.screens.game.result;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/**
 * The lesson report names the learner's level from the lesson's native score (beginner under 50,
 * intermediate under 70, advanced under 90, expert from 90) beside the lesson's and the overall
 * score.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReportScreenTest {

    @Before
    public void setUp() {
        // The report reads the app context and preferences from GlobalContext, so both are bound
        // before any screen is built.
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    /**
     * Only the lesson and overall scores vary. The level string passed in stays "beginner" for
     * every case, so a level other than beginner shows it comes from the score.
     */
    private static GameReportScreen report(float lessonScore, float overallScore) {
        GlobalContext.bind(GlobalContext.FINISHED_GAME_DATA, new FinishedGameData("m_travel", "l_travel_1",
                GameType.PRONUNCIATION, new ArrayList<>(), 120, lessonScore, overallScore, "beginner", 0, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameReportScreen.class);
        return Robolectric.buildActivity(GameReportScreen.class, intent).setup().get();
    }

    private static String text(GameReportScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void levelFollowsTheLessonScore() {
        // Each pair sits on one side of a boundary: 49.9 and 50 straddle 50, 69 and 70 straddle
        // 70, 89.9 and 90 straddle 90.
        float[] scores = {49.9f, 50f, 69f, 70f, 89.9f, 90f};
        int[] levels = {R.string.level_beginner_, R.string.level_intermediate, R.string.level_intermediate,
                R.string.level_advanced, R.string.level_advanced, R.string.level_expert};
        for (int i = 0; i < scores.length; i++) {
            GameReportScreen screen = report(scores[i], 60f);
            assertEquals("score " + scores[i], screen.getString(levels[i]), text(screen, R.id.txt_user_level));
            // The cast drops the fraction, so 49.9 must print as "49%" and 89.9 as "89%".
            assertEquals((int) scores[i] + "%", text(screen, R.id.txt_score_in_percent));
            // The overall score stays 60 in every case, so it must not change with the lesson
            // score.
            assertEquals("60%", text(screen, R.id.txt_overall_score_in_percent));
        }
    }
}
