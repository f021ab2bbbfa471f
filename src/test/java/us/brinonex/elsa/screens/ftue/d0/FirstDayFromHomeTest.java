/*
 * Drives a new user's day-0 flow end to end under Robolectric against local servers. setUp starts
 * the servers, launches signed in, opens the lobby and waits until the content is bound, then
 * grants the microphone. Each test opens home twice through homeWithDayZero, clicks Start, and
 * follows the started intent into either the lesson list or the chat. Every screen is opened
 * through open so that tearDown can take each one down. The say helper records an answer, stops it
 * and polls until the title reads "Excellent!", and both tests use it to check that the first
 * answer is scored.
 */
package us.brinonex.elsa.screens.ftue.d0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.ftue.d0.chatbot.ChatActivity;
import us.brinonex.elsa.screens.ftue.d0.regular.D0RegularActivity;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * A new user's first day from home: the day-0 popup's Start asks the time server for the day and opens
 * the day's lesson list, or the chat in the chat version; the list offers the first unplayed lesson and does
 * not start a later one yet, and the first lesson's first answer is scored by the speech server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstDayFromHomeTest {
    /**
     * Started in setUp and stopped in tearDown; the lobby, home, list and game screens opened here
     * all fetch from these servers.
     */
    private final LocalServers servers = new LocalServers();
    /**
     * Controllers in the order open created them, so tearDown can pause, stop and destroy every
     * screen; a screen built without open would stay resumed after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The servers must be up before the lobby is set up, because the lobby starts fetching
        // contents as soon as it is created.
        servers.start();
        SignedInAnn.launchSignedIn();
        // The launcher opens the lobby for a signed-in user, which fetches the contents.
        open(ElsaLobbyScreen.class, new Intent(RuntimeEnvironment.getApplication(), ElsaLobbyScreen.class));
        // Blocks until the lobby's fetch has bound the content holder, which the lesson list and
        // the games later read.
        OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null);
        // Recording needs this permission; the microphone is installed once here and serves every
        // recording in both tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Each screen is taken through the rest of its lifecycle so none is left running into
            // the next test.
            controller.pause().stop().destroy();
        }
        // Servers stop only after the screens are destroyed; GlobalContext is cleared last so the
        // next test starts with nothing bound.
        servers.stop();
        GlobalContext.onExit();
    }

    /**
     * Builds the activity for the intent, runs it through create, start and resume, and records
     * its controller for tearDown before returning the activity.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Home's first visit dates the account by its Firebase sign-in; day 0 starts from the next one. A user who
     * signed in, not made in the onboarding, is welcomed to the day rather than to a first day.
     */
    private HomeScreenActivity homeWithDayZero() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        open(HomeScreenActivity.class, intent);
        // The first visit stores the account's creation time; the wait lasts until it is above
        // zero, because the day is counted from it and only the next visit sees day 0.
        OpenScreen.waitFor(() -> OpenScreen.prefs().getFTUED0Status().getUserCreationTimestamp() > 0);
        // Second visit with the same intent; this is the home whose Start button the test clicks.
        HomeScreenActivity home = open(HomeScreenActivity.class, intent);
        // Runs the main looper's posted work, so the Start button already holds its day-0 text
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = home.findViewById(R.id.start_my_day_button_d0);
        // The label proves the day-0 popup is showing rather than a first-day welcome.
        assertEquals(home.getString(R.string.d0_d7_start_my_day), start.getText().toString());
        start.performClick();
        return home;
    }

    @Test
    public void startOpensTheDaysLessonsAndTheFirstIsScored() throws Exception {
        HomeScreenActivity home = homeWithDayZero();
        // Takes the activity home started and expects the day's lesson list.
        Intent listIntent = OpenScreen.nextStarted(home, D0RegularActivity.class);

        D0RegularActivity list = open(D0RegularActivity.class, listIntent);
        RecyclerView lessons = list.findViewById(R.id.rv_d0_game);
        // Lays out the RecyclerView so its rows exist; before that, getChildCount would be zero
        // and the titles list would be empty.
        OpenScreen.layOut(lessons);
        List<String> titles = new ArrayList<>();
        // Rows are read in child order, which is the order the user sees them in.
        for (int i = 0; i < lessons.getChildCount(); i++) {
            titles.add(((TextView) lessons.getChildAt(i).findViewById(R.id.game_description)).getText().toString());
        }
        // The user state the app fetched holds no assessment, so the list ends with it.
        assertEquals(Arrays.asList("First day 1", "First day 2", "First day 3", "Find your pronunciation level"), titles);
        // The first unplayed lesson is the one to play; a later one does not start yet.
        assertEquals(list.getString(R.string.d0_version_a_pronunciation_message),
                ((TextView) list.findViewById(R.id.chat_message)).getText().toString());
        View first = lessons.getChildAt(0);
        View second = lessons.getChildAt(1);
        assertEquals(list.getString(R.string.d0_pronunciation_game), ((TextView) first.findViewById(R.id.game_type)).getText().toString());
        // Only the first unplayed lesson shows the start icon.
        assertEquals(View.VISIBLE, first.findViewById(R.id.start_icon).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.start_icon).getVisibility());
        // Clicking the later lesson starts no activity, so the next started activity is null.
        second.findViewById(R.id.ll_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());

        first.findViewById(R.id.ll_item).performClick();
        // The first row's click starts the lesson game.
        Intent game = OpenScreen.nextStarted(list, CurriculumGameScreenV3.class);
        // The lesson id extra ties the game to the first lesson.
        assertEquals("l_first_day_1", game.getStringExtra("lesson.id.key"));
        CurriculumGameScreenV3 screen = open(CurriculumGameScreenV3.class, game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Water", ((TextView) screen.findViewById(R.id.exercise)).getText().toString());

        // The score message depends on the speech server's reply to the recorded answer.
        say(screen, screen.findViewById(R.id.record_button));
        assertEquals("You sound like a native speaker!", ((TextView) screen.findViewById(R.id.chat_message_part1)).getText().toString());
    }

    /** With the flag's chat version, Start opens the chat on the day's first lesson: Elsa greets the user, and only the first scored answer moves the chat on. */
    @Test
    public void chatVersionStartsTheChatOnTheFirstLesson() throws Exception {
        ((FirebaseRemoteConfig) GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)).setDefaults(
                Collections.<String, Object>singletonMap("flag_ftue_d0_d7", "{\"enabled\":true,\"version\":\"version_c\"}"));
        // Every media file reports a 300 ms duration and no preparation delay, so the chat's
        // sounds end quickly and the chat can move on.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        HomeScreenActivity home = homeWithDayZero();
        // In the chat version home opens the chat directly, with the first lesson's id.
        Intent game = OpenScreen.nextStarted(home, ChatActivity.class);
        assertEquals("l_first_day_1", game.getStringExtra("lesson.id.key"));
        ChatActivity chat = open(ChatActivity.class, game);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(chat.findViewById(R.id.chats_container), texts);
        // Texts come in container order; index 1 is not checked.
        assertEquals("Hi! My name is Elsa, and I'm your English pronunciation coach.", texts.get(0));
        assertEquals("I'm ready to speak English like a pro!", texts.get(2));
        assertEquals("That's the spirit. Let's start with common words that 90% of my students pronounce incorrectly.",
                texts.get(3));
        View record = null;
        // Polls up to 200 rounds of waitFor(20) and stops as soon as the record button is found
        // and enabled.
        for (int i = 0; i < 200 && (record == null || !record.isEnabled()); i++) {
            RealTimeMicrophone.waitFor(20);
            record = chat.findViewById(R.id.record_button);
        }
        assertEquals("Water", ((TextView) chat.findViewById(R.id.tv_exercise)).getText().toString());
        say(chat, record);
        // The chat shows its score message where the lesson game shows the native-speaker line.
        assertEquals("You sound 100%", ((TextView) chat.findViewById(R.id.chat_message_part1)).getText().toString());
        // Gives the chat time to post its next bubble after the score.
        RealTimeMicrophone.waitFor(1500);
        texts.clear();
        collectTexts(chat.findViewById(R.id.chats_container), texts);
        assertTrue(texts.contains("Wow! Are you sure you're new to English pronunciation? Okay, let's try a tougher word."));

        // Only the first scored attempt moves the chat on.
        ViewGroup chats = chat.findViewById(R.id.chats_container);
        // Bubble count before a second attempt, so the check below can compare against it.
        int shown = chats.getChildCount();
        say(chat, record);
        RealTimeMicrophone.waitFor(1500);
        // An unchanged count shows that the second score added no bubble.
        assertEquals(shown, chats.getChildCount());
    }

    /** The texts the view shows, in order. */
    private static void collectTexts(View view, List<String> texts) {
        // Only visible, non-empty texts count, so hidden or blank views do not shift the indexes
        // the test reads.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, which keeps the texts in on-screen
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Starts recording, lets the microphone speak for 1500 ms, stops speaking and clicks to stop,
     * then polls up to 400 rounds of 20 ms for the "Excellent!" title that marks a scored answer.
     */
    private static void say(GameBaseActivity screen, View record) throws InterruptedException {
        record.performClick();
        RealTimeMicrophone.waitFor(1500);
        assertTrue(screen.isRecording());
        RealTimeMicrophone.stopSpeaking();
        record.performClick();
        TextView title = screen.findViewById(R.id.chat_title);
        // contentEquals compares the CharSequence directly, so styled title text still matches.
        for (int i = 0; i < 400 && !"Excellent!".contentEquals(title.getText()); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals("Excellent!", title.getText().toString());
    }
}
