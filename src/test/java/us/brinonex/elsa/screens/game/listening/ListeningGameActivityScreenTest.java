/*
 * Plays the Business tile's Listening lesson against LocalServers as a signed-in user. startGame
 * opens the lesson's intro screen, taps play and builds ListeningGameActivityScreen from the
 * Intent it starts. pickAndCheck taps the word until the second screen shows, then picks a card
 * and checks it. The tests cover points for right and wrong answers and a second check after an
 * answer. The last test plays the Travel lesson first and compares the global score in the
 * preferences before and after a full listening lesson.
 */
package us.brinonex.elsa.screens.game.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.score.model.GlobalScoreModel;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The listening game, from the Business tile's Listening lesson and its intro: the learner hears the word,
 * picks one of two written options and checks it; the right one earns 200 points, the wrong one none; the
 * finished lesson keeps the lesson scores the user server computed, and the global native score of a lesson scored before. Runs with the VM name Android reports, so
 * that Retrofit hands the score to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class ListeningGameActivityScreenTest {
    // A class rule, so the Android VM name is in place for every test in the class and restored
    // after the last one.
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    // New servers for each test, started in setUp and stopped in tearDown.
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        SignedInAnn.launchSignedIn();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        // Clears GlobalContext, including FINISHED_GAME_DATA, which the last test compares by
        // reference.
        GlobalContext.onExit();
    }

    @Test
    public void rightOptionEarnsPoints() throws Exception {
        ListeningGameActivityScreen game = startGame();
        pickAndCheck(game, R.id.option_2_flip_layout, "sheep");
        // The second card is the right answer for the first question, which earns 200 points.
        assertEquals("+200", ((TextView) game.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void wrongOptionEarnsNothing() throws Exception {
        ListeningGameActivityScreen game = startGame();
        pickAndCheck(game, R.id.option_1_flip_layout, "sheep");
        // A wrong pick leaves the points text empty, not "+0".
        assertEquals("", ((TextView) game.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void aCheckedAnswerIsNotCheckedAgain() throws Exception {
        ListeningGameActivityScreen game = startGame();
        pickAndCheck(game, R.id.option_2_flip_layout, "sheep");
        View next = game.findViewById(R.id.continue_button);
        // The continue button showing means the checked answer has been handled.
        OpenScreen.waitFor(() -> next.getVisibility() == View.VISIBLE);
        // The cards can still be picked to compare them, but the check that adds points stays hidden.
        game.findViewById(R.id.option_1_flip_layout).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.check_button).getVisibility());
    }

    @Test
    public void aFinishedLessonKeepsTheServersLessonScores() throws Exception {
        // A lesson scored from native scores first: the Travel tile's, said through the sound game to its report.
        assertEquals(GameReportScreen.class.getName(), ListedLesson.playTravelLesson().getComponent().getClassName());
        FinishedGameData scored = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        GlobalScoreModel before = ((Preference) GlobalContext.get(GlobalContext.PREFS)).getGlobalScoreHolder();
        assertTrue(before.getGlobalNativeSpeakerPercentage() > 0);

        ListeningGameActivityScreen game = startGame();
        // The right card and the expected second word for each of the lesson's three questions, in
        // order.
        int[] rightOptions = {R.id.option_2_flip_layout, R.id.option_1_flip_layout, R.id.option_2_flip_layout};
        String[] secondWords = {"sheep", "fool", "bet"};
        View next = game.findViewById(R.id.continue_button);
        for (int i = 0; i < rightOptions.length; i++) {
            pickAndCheck(game, rightOptions[i], secondWords[i]);
            OpenScreen.waitFor(() -> next.getVisibility() == View.VISIBLE);
            next.performClick();
        }
        // Waits until FINISHED_GAME_DATA refers to a different object than the Travel lesson's,
        // which means the listening lesson has finished.
        OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.FINISHED_GAME_DATA) != scored);

        FinishedGameData result = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        // Three right answers at 200 points each give 600.
        assertEquals(600, result.getCurrentScore());
        // The stand-in scores the lesson from the native scores sent; listening sends none, so its listening
        // score is the answers' share of points: all right.
        assertEquals(Float.valueOf(100f), result.getLisLesson());
        assertEquals(Float.valueOf(0f), result.getEpsUser());
        assertEquals(Float.valueOf(0f), result.getOnsUser());
        assertEquals(Float.valueOf(0f), result.getNsLesson());
        assertNull(result.getWssTarget());
        // With no native scores sent, the global native score and eps stay those of the scored lesson.
        GlobalScoreModel after = ((Preference) GlobalContext.get(GlobalContext.PREFS)).getGlobalScoreHolder();
        // A tolerance of 0.01 absorbs float rounding while requiring the values to be unchanged.
        assertEquals(before.getGlobalNativeSpeakerPercentage(), after.getGlobalNativeSpeakerPercentage(), 0.01f);
        assertEquals(before.getEps(), after.getEps(), 0.01f);
    }

    // Taps the word, waits for the second screen to show the expected second word, then picks the
    // given card and checks it; the feedback layout must show for a right or a wrong pick.
    private static void pickAndCheck(ListeningGameActivityScreen game, int option, String secondWord) throws InterruptedException {
        // A tap while the previous answer's sound still plays is ignored, so the word is tapped until it plays.
        for (int i = 0; i < 50 && game.findViewById(R.id.second_screen_layout).getVisibility() != View.VISIBLE; i++) {
            game.findViewById(R.id.center_layout).performClick();
            // Each try sleeps 50 ms of real time and then advances the main looper by 200 ms, so
            // 50 tries give the sound about 12.5 seconds of looper time to finish.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.second_screen_layout).getVisibility());
        // word_2 holds the second word, which tells which question is on screen.
        assertEquals(secondWord, ((TextView) game.findViewById(R.id.word_2)).getText().toString());
        game.findViewById(option).performClick();
        game.findViewById(R.id.check_button).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.excellent_opps_layout).getVisibility());
    }

    // The lesson starts at its intro screen, so the game Intent is the one the intro's play button
    // starts.
    private static ListeningGameActivityScreen startGame() throws Exception {
        Intent intro = ListedLesson.open(R.id.business_layout, "Listening");
        assertEquals(CurriculumLevelIntroScreen.class.getName(), intro.getComponent().getClassName());
        CurriculumLevelIntroScreen introScreen = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, intro).setup().get();
        introScreen.findViewById(R.id.play_button).performClick();
        Intent game = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(ListeningGameActivityScreen.class.getName(), game.getComponent().getClassName());
        return Robolectric.buildActivity(ListeningGameActivityScreen.class, game).setup().get();
    }
}
