/*
 * Static helpers that drive the app's screens under Robolectric from the lobby to a started lesson
 * screen, plus a JUnit rule that runs the two local servers around each test. open builds each
 * activity from the intent its predecessor recorded, and idles the main looper between clicks so
 * the tabs and list are filled before they are searched. openTravelLesson chains open with the
 * intro and game screens, and playTravelLesson hands that game to ShownViews to answer sentences
 * until a next screen starts. The Servers rule has to be active before these helpers run, because
 * the lobby waits for contents fetched from them.
 */
package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.servers.ContentServer;
import stubs.servers.UserServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.curriculum.ShownViews;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * Test helper: a served lesson opened as a signed-in learner opens it: the lobby (the app initialised for it), which
 * fetches the lesson contents, its tile, the module tab of the lesson list, the first lesson (downloaded from the content
 * server stand-in); gives the screen the list starts.
 */
public final class ListedLesson {
    private ListedLesson() {
    }

    /**
     * lobbyTile is a view id on the lobby and tab is the exact visible text of a topic tab.
     * Returns the intent the first lesson's click starts, and fails the test if the tab, the
     * lesson view or that intent is missing.
     */
    public static Intent open(int lobbyTile, String tab) throws InterruptedException {
        ActivityController<ElsaLobbyScreen> lobbyController = Robolectric.buildActivity(ElsaLobbyScreen.class);
        // Initialisation runs on the built but not yet created lobby, so it has already happened
        // when setup() drives onCreate.
        AppInitializer.initialize(lobbyController.get());
        ElsaLobbyScreen lobby = lobbyController.setup().get();
        // Blocks until the content holder global is set, since the tile click below relies on the
        // fetched contents being held.
        OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null);
        lobby.findViewById(lobbyTile).performClick();
        // The tile's click only records an intent, because Robolectric does not launch started
        // activities itself; the levels screen is built here from that intent.
        LevelsScreenActivity levels = Robolectric.buildActivity(LevelsScreenActivity.class,
                shadowOf(lobby).getNextStartedActivity()).setup().get();
        // Runs the posted main-thread work so the tab bar and the list are populated before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = levels.findViewById(R.id.topics_container);
        View tabView = null;
        // Scans the tab containers in order and stops at the first whose topic_name text equals
        // tab exactly; children without a topic_name are passed over.
        for (int i = 0; i < tabs.getChildCount() && tabView == null; i++) {
            TextView name = tabs.getChildAt(i).findViewById(R.id.topic_name);
            tabView = name != null && tab.equals(name.getText().toString()) ? name : null;
        }
        // The tab name is the failure message, so a missing tab is reported by its name.
        assertNotNull(tab, tabView);
        tabView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = levels.findViewById(R.id.level_list_view);
        // Only the first list row is examined, and only a lesson_layout inside it that is shown.
        View lesson = ShownViews.findShown(list.getChildAt(0), R.id.lesson_layout);
        assertNotNull(lesson);
        // Screens started before (a launcher's) are passed over: the lesson may open only after its download.
        while (shadowOf(levels).getNextStartedActivity() != null) {
        }
        lesson.performClick();
        // Polls for the next started intent, bounded by 250 in nextStarted's own unit.
        Intent started = OpenScreen.nextStarted(levels, 250);
        assertNotNull(started);
        return started;
    }

    /** Plays the Travel tile's first lesson, said through the sound game; gives the screen its end starts. */
    public static Intent playTravelLesson() throws Exception {
        return ShownViews.sayUntilNextScreen(openTravelLesson(), 3);
    }

    /** The Travel tile's first lesson, opened from its intro in the sound game. */
    public static CurriculumGameScreenV3 openTravelLesson() throws Exception {
        // The sound game records from the microphone, so the permission is granted and the
        // microphone installed before the game screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        CurriculumLevelIntroScreen intro = Robolectric.buildActivity(CurriculumLevelIntroScreen.class,
                open(R.id.travel_layout, "Travel")).setup().get();
        intro.findViewById(R.id.play_button).performClick();
        CurriculumGameScreenV3 game = Robolectric.buildActivity(CurriculumGameScreenV3.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** The content and user server stand-ins, with Ann signed in. */
    public static final class Servers extends ExternalResource {
        private final ContentServer content = new ContentServer();
        private final UserServer users = new UserServer();

        @Override
        protected void before() throws Throwable {
            // The servers start on the URLs the build configures for the app, so the app's own
            // clients reach them.
            content.start(BuildConfig.CONTENT_SERVER_URL);
            users.start(BuildConfig.USER_SERVER_URL);
            // Sign-in writes into the Preference held in the app's global context, so screens
            // opened later find a signed-in user.
            Preference prefs = GlobalContext.get(GlobalContext.PREFS);
            SignedInAnn.signInWithProfile(prefs);
        }

        @Override
        protected void after() {
            // after() declares no checked exceptions, so an IOException from stopping is wrapped
            // and rethrown to fail the test.
            try {
                content.stop();
                users.stop();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
