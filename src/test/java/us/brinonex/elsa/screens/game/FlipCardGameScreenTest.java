/*
 * Signs up a fresh user against local servers, mutes sounds and installs the microphone, then
 * opens the Euro Cup level intro, clicks Play and follows the started intent into the flip-card
 * game. Each of the three cards is recorded for 2.5 s and stopped; the loop then waits until skip
 * is enabled, which marks a scored attempt, and skips. After the last skip, the started intent
 * leads to the results screen, whose percentage and category notice are checked. tearDown logs the
 * Parse user out, stops the servers and clears GlobalContext.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.level.EuroCupLevelIntroScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.main.LauncherActivityTest;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/**
 * A level played as flip cards from its intro: each card's answer is recorded and scored by the speech
 * server stand-in, the skip button opens only after an attempt, and the last skip ends on the level
 * results with the points the game showed, all of the level's points and the category's finished notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class FlipCardGameScreenTest {
    // Class rule applied once around all of this class's tests.
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    // Screen rule that the sign-up helper drives.
    @Rule
    public final OpenScreen screens = new OpenScreen();

    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        // Signs up through the launcher test's helper, so a user exists before the level is
        // played.
        LauncherActivityTest.signUpWithEmail(screens, "ann@example.com", "s3cret!");
        // Muted system sounds: the feedback sound's end, where the game shows its points, comes at once.
        OpenScreen.prefs().updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        // Permission and microphone are both needed before any card is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
    }

    @After
    public void tearDown() throws Exception {
        ParseUser.logOut();
        servers.stop();
        GlobalContext.onExit();
    }

    /** The Euro Cup's flip-card level, opened as the results screen opens a next level's intro, ends on the level results. */
    @Test
    public void euroCupLevelIsPlayedFromItsIntroToItsResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EuroCupLevelIntroScreen.class);
        intent.putExtra("level.category.key", "euro_cup");
        intent.putExtra("level.id.key", 2);
        // Built but not set up, so the app is initialized on the activity before its onCreate.
        ActivityController<EuroCupLevelIntroScreen> intro = Robolectric.buildActivity(EuroCupLevelIntroScreen.class, intent);
        AppInitializer.initialize(intro.get());
        EuroCupLevelIntroScreen introScreen = intro.setup().get();
        assertEquals("Chants", ((TextView) introScreen.findViewById(R.id.level_title)).getText().toString());
        TextView play = introScreen.findViewById(R.id.play_button);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        Intent game = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(FlipCardGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals("euro_cup", game.getStringExtra("level.category.key"));
        assertEquals(2, game.getIntExtra("level.id.key", 0));
        // Play binds a game session of pronunciation type.
        assertEquals(GameType.PRONUNCIATION, GlobalContext.get(GlobalContext.GAME_SESSION).getGameType());
        // The intro finishes itself once it has started the game.
        assertTrue(introScreen.isFinishing());
        FlipCardGameScreen screen = Robolectric.buildActivity(FlipCardGameScreen.class, game).setup().get();
        TextView total = screen.findViewById(R.id.total_score_view);
        View record = screen.findViewById(R.id.record_button);
        View skip = screen.findViewById(R.id.skip_button);
        assertEquals("What a goal!", ((TextView) screen.findViewById(R.id.content_view)).getText().toString());

        for (int card = 0; card < 3; card++) {
            // Skip stays disabled on each card until that card has an attempt.
            assertFalse(skip.isEnabled());
            record.performClick();
            // The microphone speaks for 2500 ms between the start and stop clicks.
            RealTimeMicrophone.waitFor(2500);
            record.performClick();
            // Up to 300 rounds of 20 ms for the score; skip enabling marks the attempt as scored.
            for (int i = 0; i < 300 && !skip.isEnabled(); i++) {
                RealTimeMicrophone.waitFor(20);
            }
            skip.performClick();
        }

        // The third skip starts the level results.
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameResultsScreenActivity.class.getName(), results.getComponent().getClassName());
        ConversationSession result = GlobalContext.get(GlobalContext.GAME_RESULT);
        assertTrue(result.getScore() > 0);
        // The bound score equals the total the game showed, so both record the same points.
        assertEquals(total.getText().toString(), String.valueOf(result.getScore()));

        // All green: the results show the full percentage, and the notice names the category as its tile does.
        GameResultsScreenActivity shown = Robolectric.buildActivity(GameResultsScreenActivity.class, results).setup().get();
        assertEquals("100%", ((TextView) shown.findViewById(R.id.game_percentage)).getText().toString());
        // Runs main-looper work due within 700 ms, which brings up the category notice.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("You have played every level of Euro Cup.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
