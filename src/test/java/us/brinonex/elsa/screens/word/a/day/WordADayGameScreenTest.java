/*
 * Runs the word-of-the-day flow against local servers with a signed-in user, muted volume, a
 * granted record permission and the paced microphone. setUp starts the servers and creates the
 * lobby once. introFromLobby brings the lobby back to the front, answers its popup and returns the
 * intro built from the intent the lobby starts. Each test then checks the challenge holder in the
 * challenge provider's preferences: the day, the try and skip counts, the finished flag and the
 * history. tearDown restores the time zone, stops the servers and clears the global context.
 */
package us.brinonex.elsa.screens.word.a.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.TimeZone;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The day's word, fetched from the content server by the lobby's word-of-the-day popup, accepted on
 * the intro, said into the microphone and scored by the speech server stand-in until the game ends
 * on its finished screen; on another day the popup fetches that day's word.
 */
@RunWith(RobolectricTestRunner.class)
public class WordADayGameScreenTest {
    private final LocalServers servers = new LocalServers();
    /**
     * The default zone at the start of the test, put back in tearDown because the second-day test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Kept so the tests can read the challenge holder and the history after the screens act.
     */
    private ChallengeProvider challengeProvider;
    /**
     * Reused by introFromLobby, which drives the lobby's lifecycle again for each popup.
     */
    private ActivityController<ElsaLobbyScreen> lobby;

    @Before
    public void setUp() throws Exception {
        // The servers start before sign-in and before the lobby is created.
        servers.start();
        Preference prefs = SignedInAnn.launchSignedIn();
        prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        challengeProvider = GlobalContext.get(GlobalContext.CHALLENGE_PROVIDER);
        // The permission is granted before any game screen is created, so recording needs no
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // install resets the microphone state and sets Robolectric's audio source, so every
        // AudioRecord the game creates reads paced noise.
        RealTimeMicrophone.install();
        // A device gives every app a native library folder; Fresco's SoLoader reads it at start.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        // The lobby's first visit shows the tutorial; the word of the day is offered on a later one.
        lobby = Robolectric.buildActivity(ElsaLobbyScreen.class).setup();
    }

    /** Comes back to the lobby, takes its word-of-the-day popup's OK and opens the intro it starts. */
    private WordADayIntroScreen introFromLobby() throws Exception {
        // Pausing, stopping, restarting and resuming makes this a later visit, which shows the
        // popup.
        lobby.pause().stop().restart().start().resume();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        // Drains every activity already started, so the next one read below is the one the OK
        // button starts.
        while (shadowOf(lobby.get()).getNextStartedActivity() != null) {
            // the launcher's own screens
        }
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intro = null;
        // Polls up to 200 times at 25 ms, about 5 seconds, while the word is fetched.
        for (int i = 0; i < 200 && intro == null; i++) {
            RealTimeMicrophone.waitFor(25);
            intro = shadowOf(lobby.get()).getNextStartedActivity();
        }
        assertNotNull(intro);
        assertEquals(WordADayIntroScreen.class.getName(), intro.getComponent().getClassName());
        // The intro is built from the lobby's own intent so it gets the challenge extras.
        return Robolectric.buildActivity(WordADayIntroScreen.class, intro).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        servers.stop();
        GlobalContext.onExit();
    }

    @Test
    public void lobbyPopupLeadsThroughTheWordToTheFinishedScreen() throws Exception {
        WordADayIntroScreen intro = introFromLobby();
        String challengeJson = challengeProvider.getWordADayPrefs().getChallengeHolder().getChallengeJson();
        // The holder is stamped with today's date in DateUtils' format.
        assertEquals(DateUtils.formatDate(System.currentTimeMillis()), challengeProvider.getWordADayPrefs().getChallengeHolder().getDay());
        intro.findViewById(R.id.accept_button).performClick();
        Intent gameIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(WordADayGameScreen.class.getName(), gameIntent.getComponent().getClassName());
        // Accepting counts one try before the game starts.
        assertEquals(1, challengeProvider.getWordADayPrefs().getChallengeHolder().getTryCount());

        WordADayGameScreen game = Robolectric.buildActivity(WordADayGameScreen.class, gameIntent).setup().get();
        // Half a second lets the game load its word before the content view is read.
        RealTimeMicrophone.waitFor(500);
        TextView content = game.findViewById(R.id.content_view);
        String word = content.getText().toString();
        assertTrue(challengeJson.contains(word));
        View record = game.findViewById(R.id.record_button);
        View done = game.findViewById(R.id.score_layout);

        Intent finished = null;
        int attempts = 0;
        // Makes up to three recordings. Each records about 2.5 seconds of noise, stops, and waits
        // up to 300 × 20 ms, 6 seconds, for the score layout to be enabled or the finished screen
        // to start. An enabled score layout is clicked to move on; a recording that does neither
        // is tried again.
        while (finished == null && attempts < 3) {
            attempts++;
            record.performClick();
            RealTimeMicrophone.waitFor(2500);
            record.performClick();
            for (int i = 0; i < 300 && !done.isEnabled() && finished == null; i++) {
                RealTimeMicrophone.waitFor(20);
                finished = shadowOf(game).getNextStartedActivity();
            }
            if (done.isEnabled()) {
                done.performClick();
                RealTimeMicrophone.waitFor(100);
                finished = shadowOf(game).getNextStartedActivity();
            }
        }

        assertNotNull(finished);
        assertEquals(WordADayGameFinishedScreen.class.getName(), finished.getComponent().getClassName());
        WordADayChallengeResult result = WordADayChallengeResult.fromResult(
                finished.getStringExtra("word.a.day.challenge.result.key"));
        assertNotNull(result);
        // The percentage is passed on to the finished screen and checked below against
        // score_percentage.
        String percentage = finished.getStringExtra("native.speaker.percentage.key");
        assertTrue(percentage.endsWith("%"));
        assertTrue(challengeProvider.getWordADayPrefs().getChallengeHolder().isFinished());
        List<WordADayHistoryItem> history = challengeProvider.getWordADayPrefs().getHistory();
        assertEquals(1, history.size());
        assertEquals(word, history.get(0).getWord());
        // The history holds the spoken word, marked completed only for a fully finished result.
        assertEquals(result == WordADayChallengeResult.FINISHED, history.get(0).isCompleted());

        WordADayGameFinishedScreen screen = Robolectric.buildActivity(WordADayGameFinishedScreen.class, finished).setup().get();
        // Picks the expected title from the result: finished, partially finished, or failed for
        // anything else.
        int title = result == WordADayChallengeResult.FINISHED ? R.string.challenge_finished_title
                : result == WordADayChallengeResult.PARTIALLY_FINISHED ? R.string.challenge_partially_finished_title
                : R.string.challenge_failed_title;
        assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.screen_title)).getText().toString());
        assertEquals(percentage, ((TextView) screen.findViewById(R.id.score_percentage)).getText().toString());
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippedWordIsCountedAndGoesHome() throws Exception {
        WordADayIntroScreen intro = introFromLobby();
        // The skip is counted in the holder instead of a try, and the intro starts home and
        // finishes.
        intro.findViewById(R.id.skip_button).performClick();

        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        WordADayChallengeHolder holder = challengeProvider.getWordADayPrefs().getChallengeHolder();
        assertEquals(1, holder.getSkipCount());
        assertEquals(0, holder.getTryCount());
    }

    @Test
    public void aSecondDayGetsThatDaysChallenge() throws Exception {
        // Twenty-six hours apart: the device's date is another day in the second zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        // Etc/GMT+12 is UTC−12; this first visit fetches that zone's day.
        introFromLobby();
        String firstDay = challengeProvider.getWordADayPrefs().getChallengeHolder().getDay();

        // Etc/GMT-14 is UTC+14, 26 hours ahead of the first zone. Since 26 exceeds 24, its date is
        // always later at any instant, so the popup fetches a new day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        WordADayIntroScreen intro = introFromLobby();
        WordADayChallengeHolder holder = challengeProvider.getWordADayPrefs().getChallengeHolder();
        String secondDay = DateUtils.formatDate(System.currentTimeMillis());
        assertNotEquals(firstDay, secondDay);
        assertEquals(secondDay, holder.getDay());
        // A new day starts a fresh holder with no tries.
        assertEquals(0, holder.getTryCount());
        String challengeJson = intro.getIntent().getStringExtra("word.a.day.challenge.holder.key");
        assertEquals(holder.getChallengeJson(), challengeJson);
        // The challenge JSON carries a date field, which must equal the second day.
        JsonObject challenge = JsonParser.parseString(challengeJson).getAsJsonObject();
        assertEquals(secondDay, challenge.get("date").getAsString());
    }

    @Test
    public void gameWithoutChallengeGoesHome() {
        Intent gameIntent = new Intent(RuntimeEnvironment.getApplication(), WordADayGameScreen.class);
        // Only create runs, and there is no challenge extra; within onCreate the game shows the
        // failure toast, starts home and finishes.
        WordADayGameScreen game = Robolectric.buildActivity(WordADayGameScreen.class, gameIntent).create().get();

        assertEquals(game.getString(R.string.failed_create_game), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
