/*
 * Opens the results screen for a guest with a business-level session bound. It checks the points
 * and percentage and that level points and play-again are hidden. It then checks that NEXT starts
 * the sign-in and sign-up screen carrying the percentage, and that the results screen finishes.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;

/**
 * The results of the first business level for a user who has not signed in: they see their
 * points and percentage, and going on asks them to sign up.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResultsScreenActivityTest {
    @Before
    public void setUp() {
        // Every media file reports 300 ms and no preparation delay, so any sound the screen plays
        // has a short, known length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void guestSeesTheirScoreAndIsAskedToSignUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResultsScreenActivity.class);
        ActivityController<GameResultsScreenActivity> controller = Robolectric.buildActivity(GameResultsScreenActivity.class, intent);
        // The app is initialized on the activity before its onCreate runs.
        AppInitializer.initialize(controller.get());
        // Bound before setup, because the screen reads points and percentage from this session
        // while it is created.
        GlobalContext.bind(GlobalContext.GAME_RESULT, new ConversationSession(LevelCategory.BUSINESS, 1, 250, 0, 83.3f));
        GameResultsScreenActivity results = controller.setup().get();

        assertEquals("250", text(results, R.id.total_points));
        // The session's 83.3 is shown as "83%".
        assertEquals("83%", text(results, R.id.game_percentage));
        // A guest sees no level points and cannot play again.
        assertEquals(View.GONE, results.findViewById(R.id.level_points).getVisibility());
        assertEquals(View.INVISIBLE, results.findViewById(R.id.play_again).getVisibility());
        TextView next = results.findViewById(R.id.continue_button);
        assertEquals("NEXT", next.getText().toString());

        next.performClick();

        Intent signUp = shadowOf(results).getNextStartedActivity();
        assertEquals(SignInSignUpScreenActivity.class.getName(), signUp.getComponent().getClassName());
        // The percentage goes on to the sign-up screen as an extra.
        assertEquals("83%", signUp.getStringExtra("percentage.score.key"));
        // The results screen finishes, so the user does not return to it.
        assertTrue(results.isFinishing());
    }

    private static String text(GameResultsScreenActivity results, int id) {
        return ((TextView) results.findViewById(id)).getText().toString();
    }
}
