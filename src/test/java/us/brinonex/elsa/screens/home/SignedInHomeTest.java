/*
 * Runs home-area flows for a signed-in user who has bought nothing, against local servers. setUp
 * starts LocalServers and launches the signed-in user. Each test opens screens through open, which
 * records the controller so tearDown can pause, stop and destroy it before stopping the servers
 * and ending the GlobalContext session. Every test here calls open at least once, since tearDown
 * uses the controller without a null check. Asynchronous results are awaited with
 * OpenScreen.waitFor or with loops that advance the main looper. The Config adds
 * ShadowMainThreadCallbacks and instruments retrofit2.Platform.
 */
package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.servers.LocalServers;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.challenge.WeeklyChallengeMainScreen;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.ShownViews;
import us.brinonex.elsa.screens.home.fragment.ExploreFragment;
import us.brinonex.elsa.screens.home.word.list.WordListReviewScreen;
import us.brinonex.elsa.screens.home.word.list.WordListScreen;
import us.brinonex.elsa.screens.home.word.list.WordListShareScreen;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * Ann's home screen, which fetches the served content, with the remote config loaded: the lessons tab shows the active weekly
 * challenge's time left to the week's end from the challenge server, the challenge screen lists the event's prizes
 * and official rules, the explore fragment lists the topics of the loaded content, and for a user with no lesson
 * played the event HUD opens the word-list event's word list, whose game ends in the word-list review and whose
 * share opens the share screen. Ann, who has bought nothing, counts as expired: once the day-one popup and the
 * challenge banner have had their visits, home shows her the Pro popup once a run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class SignedInHomeTest {
    private final LocalServers servers = new LocalServers();
    /**
     * Holds the most recently opened screen. visitHome replaces it, and tearDown destroys
     * whichever is current.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        servers.start();
        SignedInAnn.launchSignedIn();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        servers.stop();
        GlobalContext.onExit();
    }

    /**
     * open always builds with an explicit intent and runs setup through resume before recording
     * the controller.
     */
    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> opened = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        controller = opened;
        return opened.get();
    }

    @Test
    public void activeChallengeShowsTheDaysLeft() throws Exception {
        HomeScreenActivity home = open(HomeScreenActivity.class);
        TextView countdown = home.findViewById(R.id.event_countdown_time);
        // The countdown appears only after the challenge data arrives, so the layout checks wait
        // for it.
        OpenScreen.waitFor(() -> countdown.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, home.findViewById(R.id.weekly_challenge_home_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hud_layout).getVisibility());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The challenge runs to the end of this (UTC, Monday to Monday) week: whole days while more than one is left.
        long weekEnd = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(ZoneOffset.UTC)
                .toInstant().toEpochMilli();
        long left = weekEnd - System.currentTimeMillis();
        // Rounds to the nearest day. For example, Thursday 12:00 UTC leaves 3.5 days, which rounds
        // to 4.
        int days = Math.round(left / (float) TimeUnit.DAYS.toMillis(1));
        String shown = countdown.getText().toString();
        // With more than a day left, the text must be "4 Days", or "1 Day" when 1 to 1.5 days
        // remain. Otherwise it must end in an h:mm:ss clock.
        assertTrue(shown, left > TimeUnit.DAYS.toMillis(1) ? shown.equals(days + (days > 1 ? " Days" : " Day")) : shown.matches(".*\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void theProPopupShowsOnceARun() throws Exception {
        // Up to three visits, stopping at the first that shows a Pro popup, since the popup can
        // wait for earlier popups' visits.
        for (int visit = 0; visit < 3 && proPopupsShown() == 0; visit++) {
            visitHome();
        }
        assertEquals(1, proPopupsShown());

        // getShownDialogs keeps every dialog shown in the test, so a second popup on a later visit
        // would raise the count to 2.
        visitHome();
        assertEquals(1, proPopupsShown());
    }

    /** Opens a new home screen, the one before it closed, and waits for its launch popup and challenge HUD. */
    private void visitHome() throws InterruptedException {
        // The previous home is destroyed first, so only one home screen is live at a time.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        HomeScreenActivity home = open(HomeScreenActivity.class);
        OpenScreen.waitFor(() -> home.findViewById(R.id.event_countdown_time).getVisibility() == View.VISIBLE);
    }

    /** The Pro popups shown so far (the v3 popup the served config names, with its plans). */
    private static long proPopupsShown() {
        // A shown dialog counts as a Pro popup only if it contains packages_layout.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.packages_layout) != null).count();
    }

    @Test
    public void challengeScreenListsThePrizesAndTheRules() throws Exception {
        WeeklyChallengeMainScreen screen = open(WeeklyChallengeMainScreen.class);
        RecyclerView prizes = screen.findViewById(R.id.rv_prizes);
        // Up to 200 rounds, each advancing the looper 20 ms and sleeping 10 ms, until both prize
        // rows are laid out.
        for (int i = 0; i < 200 && prizes.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        RecyclerView rules = screen.findViewById(R.id.rv_rules);
        // Rows come in server order: "$50" first prize, then "$20" second prize.
        assertEquals("$50", ((TextView) prizes.getChildAt(0).findViewById(R.id.tv_prize_amount)).getText().toString());
        assertEquals("First prize", ((TextView) prizes.getChildAt(0).findViewById(R.id.tv_prize_text)).getText().toString());
        assertEquals("$20", ((TextView) prizes.getChildAt(1).findViewById(R.id.tv_prize_amount)).getText().toString());
        assertEquals("Second prize", ((TextView) prizes.getChildAt(1).findViewById(R.id.tv_prize_text)).getText().toString());
        // The single rule row shows the Firestore production URL joined with the rules path.
        assertEquals("Official rules: " + BuildConfig.FIRESTORE_PROD_URL + "api/v1/weekly-challenges/rules",
                ((TextView) rules.getChildAt(0).findViewById(R.id.tv_rule)).getText().toString());
    }

    @Test
    public void exploreListShowsTheContentTopics() throws Exception {
        HomeScreenActivity home = open(HomeScreenActivity.class);
        // Home's status check fetches the contents, which the device has not stored yet.
        OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null);
        // commitNow into android.R.id.content attaches the fragment synchronously, and the idle
        // then lets its list fill.
        ExploreFragment explore = new ExploreFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explore).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView topics = explore.requireView().findViewById(R.id.topic_listview);
        ListAdapter adapter = topics.getAdapter();
        List<String> names = new ArrayList<>();
        // getView with no recycled view inflates each row straight from the adapter, so rows are
        // read without laying out the list.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, topics).findViewById(R.id.topic_item_name);
            names.add(name.getText().toString());
        }
        // All nine topics of the loaded content, in adapter order.
        assertEquals(Arrays.asList("Sounds", "Travel", "IELTS", "Listening", "Sentence stress", "Word stress", "Conversation", "Love", "Euro Cup"), names);
    }

    @Test
    public void wordListEventOpensItsWordsWhoseGameEndsInTheReview() throws Exception {
        // Recording needs the permission and the installed microphone before the game screen is
        // set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();

        HomeScreenActivity home = open(HomeScreenActivity.class);
        View hud = home.findViewById(R.id.hud_layout);
        OpenScreen.waitFor(() -> hud.getVisibility() == View.VISIBLE);
        // For a user with no lesson played, the HUD opens the word-list event's WordListScreen.
        hud.performClick();
        Intent opened = OpenScreen.nextStarted(home, WordListScreen.class);
        ActivityController<WordListScreen> listController = Robolectric.buildActivity(WordListScreen.class, opened).setup();
        WordListScreen wordList = listController.get();
        assertEquals("Travel words", ((TextView) wordList.findViewById(R.id.title)).getText().toString());
        // Two words, none played yet, gives "0/2".
        assertEquals("0/2", ((TextView) wordList.findViewById(R.id.finished_lesson)).getText().toString());
        assertEquals(Arrays.asList("Where is the gate?", "I have one bag to check."), words(wordList.findViewById(R.id.rv_word_list)));

        wordList.findViewById(R.id.play_phrases).performClick();
        Intent game = OpenScreen.nextStarted(wordList, CurriculumGameScreenV3.class);
        CurriculumGameScreenV3 screen = Robolectric.buildActivity(CurriculumGameScreenV3.class, game).setup().get();
        // The intent returned is the screen the game opens next, which must be the word-list
        // review.
        Intent review = ShownViews.sayUntilNextScreen(screen, 2);
        assertNotNull(review);
        assertEquals(WordListReviewScreen.class.getName(), review.getComponent().getClassName());
        WordListReviewScreen reviewScreen = Robolectric.buildActivity(WordListReviewScreen.class, review).setup().get();
        assertEquals("Your travel words", ((TextView) reviewScreen.findViewById(R.id.review_title)).getText().toString());
        assertEquals(2, ((RecyclerView) reviewScreen.findViewById(R.id.rv_wordlist_review)).getAdapter().getItemCount());
        // Back on the list, both words are played and the list shows the game's score.
        listController.pause().stop().restart().start().resume();
        // After the list restarts, both words count as played and the score reads "100%".
        assertEquals("2/2", ((TextView) wordList.findViewById(R.id.finished_lesson)).getText().toString());
        assertEquals("100%", ((TextView) wordList.findViewById(R.id.eps)).getText().toString());

        wordList.findViewById(R.id.ll_share).performClick();
        Intent share = OpenScreen.nextStarted(wordList, WordListShareScreen.class);
        WordListShareScreen shareScreen = Robolectric.buildActivity(WordListShareScreen.class, share).setup().get();
        assertEquals("I said my travel words", ((TextView) shareScreen.findViewById(R.id.tv_share_title)).getText().toString());
        // Only the "/2" ending is checked, the total of two words.
        assertTrue(share.getStringExtra("word.list.share.finished.count").endsWith("/2"));
    }

    /**
     * Lays the list out so its children exist, then keeps only rows whose word view is shown.
     */
    private static List<String> words(RecyclerView list) {
        OpenScreen.layOut(list);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView word = list.getChildAt(i).findViewById(R.id.word);
            if (word.isShown()) {
                words.add(word.getText().toString());
            }
        }
        return words;
    }
}
