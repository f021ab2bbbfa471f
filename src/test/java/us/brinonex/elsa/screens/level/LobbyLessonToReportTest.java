/*
 * End-to-end Robolectric test that signs up a learner and follows the recorded intents from
 * launcher to lobby, level lists, lesson intro, sound game and report. It then checks what the
 * finished lesson changed: the list row's star icon, the server's completed-lesson count for the
 * active weekly challenge, and where home's HUD leads. Each screen is built from the intent its
 * predecessor recorded, and the main looper is idled where views fill from posted work. The local
 * servers and the microphone are set up before each test and torn down after it. Score checks
 * depend on the relative lengths said, except for the final full score.
 */
package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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

import java.util.ArrayList;
import java.util.List;

import stubs.servers.LocalServers;
import userserver.UserServerClient;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientConfig;
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.Challenge;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.challenge.WeeklyChallengeMainScreen;
import us.brinonex.elsa.screens.challenge.helper.ChallengeGenerator;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.curriculum.ShownViews;
import us.brinonex.elsa.screens.game.karaoke.KaraokeGameScreen;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.screens.main.LauncherActivityTest;
import us.brinonex.elsa.screens.utils.LevelViewUtils;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * A new learner's first lesson: after e-mail sign-up the launcher opens the lobby, which fetches the
 * lesson contents; the Love and Euro Cup tiles list their levels; the travel tile opens the travel lessons, a free lesson downloads and opens its
 * intro, play opens the sound game, each sentence is answered into the microphone (the first at four lengths) and scored by the
 * speech server, the lesson ends on its report, and back on the list the lesson shows the stars it
 * earned; the week's challenge counts the lesson, and home's event HUD then opens the karaoke song; after a second lesson,
 * past the karaoke event's lesson range, the HUD opens the weekly challenge. Runs with the VM name Android reports, so that Retrofit hands the screens' callbacks to
 * the main thread (see SignInSignUpScreenActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class LobbyLessonToReportTest {
    // A class rule, so the VM name is set before any test in the class starts and is put back
    // after all of them finish.
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    @Rule
    public final OpenScreen screens = new OpenScreen();

    // A plain field, not a rule; setUp and tearDown start and stop it explicitly.
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        // Granted for every test, because the sound game records for each answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the Parse session created by sign-up, so a later test starts signed out.
        ParseUser.logOut();
        servers.stop();
    }

    @Test
    public void lobbyTileLeadsThroughALessonToItsReport() throws Exception {
        // Sign-up runs through the shared helper; the launcher is then built afresh and must route
        // the now-registered user straight to the lobby.
        LauncherActivityTest.signUpWithEmail(screens, "ann@example.com", "s3cret!");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent lobbyIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ElsaLobbyScreen.class.getName(), lobbyIntent.getComponent().getClassName());

        ElsaLobbyScreen lobby = Robolectric.buildActivity(ElsaLobbyScreen.class, lobbyIntent).setup().get();
        // The tile clicks below need the fetched lesson contents, so the test waits for the
        // content holder first.
        OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null);
        // The Love and Euro Cup tiles open their levels as lessons.
        assertEquals("First date - First date", firstLevelOfTile(lobby, R.id.relationship_layout));
        // firstLevelOfTile builds a separate levels screen for each tile and does not keep it; the
        // travel levels screen built below is the one reused after the report.
        assertEquals("Match day - Match day", firstLevelOfTile(lobby, R.id.euro_cup_layout));
        lobby.findViewById(R.id.travel_layout).performClick();
        Intent levelsIntent = shadowOf(lobby).getNextStartedActivity();
        ActivityController<LevelsScreenActivity> levelsController =
                Robolectric.buildActivity(LevelsScreenActivity.class, levelsIntent).setup();
        LevelsScreenActivity levels = levelsController.get();
        // Idling lets the list fill, and isFinishing being false shows the screen did not close
        // itself on opening.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(levels.isFinishing());

        ListView list = levels.findViewById(R.id.level_list_view);
        View firstLesson = ShownViews.findShown(list.getChildAt(0), R.id.lesson_layout);
        assertNotNull(firstLesson);
        firstLesson.performClick();
        // The intro intent is awaited with nextStarted's bound of 200.
        Intent intro = OpenScreen.nextStarted(levels, 200);
        assertEquals(CurriculumLevelIntroScreen.class.getName(), intro.getComponent().getClassName());

        CurriculumLevelIntroScreen introScreen = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, intro).setup().get();
        assertEquals("At the airport", ((TextView) introScreen.findViewById(R.id.level_title)).getText().toString());
        introScreen.findViewById(R.id.play_button).performClick();
        Intent game = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(CurriculumGameScreenV3.class.getName(), game.getComponent().getClassName());

        CurriculumGameScreenV3 screen = Robolectric.buildActivity(CurriculumGameScreenV3.class, game).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Where is the gate?", ((TextView) screen.findViewById(R.id.exercise)).getText().toString());
        TextView chatTitle = screen.findViewById(R.id.chat_title);
        // In the score mode (the toggle's Off side) the first sentence is said for 0.7, 0.45, 0.3 and 0.15 s: each
        // shorter answer scores lower, and the shortest only almost, its words amber.
        ((ViewGroup) screen.findViewById(R.id.toggle_mode)).getChildAt(1).performClick();
        TextView percent = screen.findViewById(R.id.native_speaker_percentage);
        // Stopped with nothing said: the game says it could not understand it, shows no score and stays on the sentence.
        View record = screen.findViewById(R.id.record_button);
        // The microphone is silenced before the record button is pressed twice, once to start and
        // once to stop.
        RealTimeMicrophone.stopSpeaking();
        record.performClick();
        record.performClick();
        TextView message = screen.findViewById(R.id.chat_message_part1);
        String notDecoded = screen.getString(R.string.sentence_not_decoded_error);
        // Polls up to 250 times, each time calling RealTimeMicrophone.waitFor(20), until the
        // not-decoded message shows. The assertion after it then reports the text actually shown
        // if the message never came.
        for (int i = 0; i < 250 && !notDecoded.equals(message.getText().toString()); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals(notDecoded, message.getText().toString());
        // An empty percentage shows that no score was set for the failed attempt.
        assertEquals("", percent.getText().toString());
        // No shown continue button means the game did not move past the sentence.
        assertNull(ShownViews.findShown(screen.findViewById(android.R.id.content), R.id.tv_continue));
        // It earns nothing and paints no word.
        assertEquals("0", ((TextView) screen.findViewById(R.id.total_score_view)).getText().toString());
        CharSequence unpainted = ((TextView) screen.findViewById(R.id.exercise)).getText();
        // Plain text, or a Spanned with no foreground colour spans, counts as unpainted.
        assertFalse(unpainted instanceof Spanned
                && ((Spanned) unpainted).getSpans(0, unpainted.length(), ForegroundColorSpan.class).length > 0);
        // scores keeps the percentage after each length in order, for 700, 450, 300 and 150. said
        // keeps the continue view from the last answer so the sentence loop can reuse it.
        List<Integer> scores = new ArrayList<>();
        View said = null;
        for (long millis : new long[] {700, 450, 300, 150}) {
            said = ShownViews.sayForContinue(screen, millis);
            scores.add(Integer.valueOf(percent.getText().toString()));
            // The silent attempt runs only after the first, 700 ms answer, so it checks that a
            // failed attempt hides a score already shown.
            if (millis == 700) {
                // Nothing said after a scored answer: the message shows without the last score or its "%".
                RealTimeMicrophone.stopSpeaking();
                record.performClick();
                record.performClick();
                for (int i = 0; i < 250 && !notDecoded.equals(message.getText().toString()); i++) {
                    RealTimeMicrophone.waitFor(20);
                }
                assertEquals(notDecoded, message.getText().toString());
                assertFalse(percent.isShown());
                assertFalse(screen.findViewById(R.id.percentage_symbol_view).isShown());
            }
        }
        // The scores must be strictly decreasing: each of the four must be below the one before,
        // and the list is the failure message.
        assertTrue(scores.toString(), scores.get(0) > scores.get(1) && scores.get(1) > scores.get(2) && scores.get(2) > scores.get(3));
        // The title and colour checked here come from the last answer, the 150 ms one.
        assertEquals(screen.getString(R.string.almost_not_quite), chatTitle.getText().toString());
        Spanned words = (Spanned) ((TextView) screen.findViewById(R.id.exercise)).getText();
        // The spans over the first five characters, "Where" of "Where is the gate?", must carry
        // the almost colour.
        assertEquals(ContextCompat.getColor(screen, R.color.color_speak_almost),
                words.getSpans(0, 5, ForegroundColorSpan.class)[0].getForegroundColor());
        Intent report = null;
        // The first sentence reuses said, the continue view already shown; later sentences are
        // answered afresh and must be titled excellent. The loop stops as soon as a report intent
        // appears, after three sentences at most.
        for (int sentence = 0; sentence < 3 && report == null; sentence++) {
            View next = sentence == 0 ? said : ShownViews.sayForContinue(screen);
            if (sentence > 0) {
                assertEquals(screen.getString(R.string.sound_game_v3_excellent), chatTitle.getText().toString());
            }
            next.performClick();
            // A null result means no screen has started yet, which keeps the loop going.
            report = OpenScreen.nextStarted(screen, 150);
        }

        assertNotNull(report);
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
        FinishedGameData finished = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        assertEquals("l_travel_1", finished.getLessonId());
        GameReportScreen reportScreen = Robolectric.buildActivity(GameReportScreen.class, report).setup().get();
        // The score is cast to int before it is compared with the report's text; for example,
        // 100.0 gives "100%".
        int score = (int) finished.getNativeScorePercentage();
        // Its first, 0.7 s answer scored the first sentence full, as the others were, and so the lesson.
        assertEquals(100, score);
        assertEquals(score + "%", ((TextView) reportScreen.findViewById(R.id.txt_score_in_percent)).getText().toString());

        // The test relies on cycling the kept levels screen back to resumed to update the first
        // row's status icon.
        levelsController.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.getStars() >= 2);
        // The icon's drawable must come from the resource LevelViewUtils maps the earned star
        // count to.
        ImageView status = (ImageView) ShownViews.findShown(list.getChildAt(0), R.id.status_icon);
        assertEquals(LevelViewUtils.getStarRatingImageId(finished.getStars()),
                shadowOf(status.getDrawable()).getCreatedFromResId());

        // The week's challenge counts the lesson; with a lesson played, home's event HUD opens the karaoke song.
        Challenge challenge = new ChallengeGenerator().getActiveChallenge(
                FirestoreClientConfig.Companion.getFirestoreClientInterface().weeklyChallenges().execute().body().getChallenges());
        assertEquals(Integer.valueOf(1), UserServerClient.getApi()
                .getCompletedLessonCount(challenge.getStartDate(), challenge.getEndDate()).execute().body().getCount());
        // The app's fetcher (home's status check runs it) activates the remote config, whose values turn the
        // challenge and its HUD on in home.
        SignedInAnn.fetchRemoteConfig(lobby);
        // Home is opened through the OpenScreen rule, so screens.close() can tear it down later.
        HomeScreenActivity home = screens.open(HomeScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class));
        View countdown = home.findViewById(R.id.event_countdown_time);
        // The HUD is clicked only once the countdown shows, which the test takes as the event
        // status being loaded.
        OpenScreen.waitFor(() -> countdown.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.hud_layout).performClick();
        Intent karaoke = OpenScreen.nextStarted(home, KaraokeGameScreen.class);
        // The "karaoke.id" extra must name the current event's song.
        assertEquals("sing_along", karaoke.getStringExtra("karaoke.id"));

        // A second lesson, First day's first from the travel levels' second tab, takes the user past the karaoke event's
        // range: no event is current, and home's HUD opens the weekly challenge.
        ViewGroup tabs = levels.findViewById(R.id.topics_container);
        // The second tab of the same kept levels screen is picked by position, not by name.
        tabs.getChildAt(1).findViewById(R.id.topic_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShownViews.findShown(list.getChildAt(0), R.id.lesson_layout).performClick();
        // This nextStarted overload takes the expected screen class instead of a bound.
        Intent secondIntro = OpenScreen.nextStarted(levels, CurriculumLevelIntroScreen.class);
        CurriculumLevelIntroScreen secondIntroScreen = Robolectric.buildActivity(CurriculumLevelIntroScreen.class, secondIntro).setup().get();
        assertEquals("First day 1", ((TextView) secondIntroScreen.findViewById(R.id.level_title)).getText().toString());
        secondIntroScreen.findViewById(R.id.play_button).performClick();
        Intent secondGame = OpenScreen.nextStarted(secondIntroScreen, CurriculumGameScreenV3.class);
        CurriculumGameScreenV3 secondScreen = Robolectric.buildActivity(CurriculumGameScreenV3.class, secondGame).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers sentences until a next screen starts and returns its intent, here the report's.
        Intent secondReport = ShownViews.sayUntilNextScreen(secondScreen, 2);
        assertNotNull(secondReport);
        assertEquals(GameReportScreen.class.getName(), secondReport.getComponent().getClassName());
        assertEquals("l_first_day_1", ((FinishedGameData) GlobalContext.get(GlobalContext.FINISHED_GAME_DATA)).getLessonId());
        // The first home is closed through the rule before a fresh one opens, so the HUD is read
        // anew after the second lesson.
        screens.close();
        HomeScreenActivity nextHome = screens.open(HomeScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class));
        View nextCountdown = nextHome.findViewById(R.id.event_countdown_time);
        OpenScreen.waitFor(() -> nextCountdown.getVisibility() == View.VISIBLE);
        nextHome.findViewById(R.id.hud_layout).performClick();
        // The returned intent is not used; this call is the test's last check.
        OpenScreen.nextStarted(nextHome, WeeklyChallengeMainScreen.class);
    }

    // Clicks a lobby tile, builds the levels screen from the intent that click recorded, and
    // returns the lesson_id text of the first row's shown lesson, for example "First date - First
    // date" for the relationship tile.
    private static String firstLevelOfTile(ElsaLobbyScreen lobby, int tile) {
        lobby.findViewById(tile).performClick();
        LevelsScreenActivity levels = Robolectric.buildActivity(LevelsScreenActivity.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(levels.isFinishing());
        ListView list = levels.findViewById(R.id.level_list_view);
        return ((TextView) ShownViews.findShown(list.getChildAt(0), R.id.lesson_id)).getText().toString();
    }
}
