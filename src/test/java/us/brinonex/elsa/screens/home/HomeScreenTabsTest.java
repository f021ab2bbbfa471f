/*
 * Walks the home screen's bottom tab bar under Robolectric. setUp runs LauncherActivity through
 * setup first, and that leaves PREFS bound in GlobalContext. It then starts the content server,
 * stores an email-user profile and loads served content. The test opens HomeScreenActivity and
 * drains the main looper. It then clicks explore, dictionary, profile and practice in turn. After
 * each click the two helpers check that the new page is visible and its tab selected, and that the
 * page just left is invisible with its tab unselected.
 */
package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.servers.ContentServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;

/**
 * The home screen's tab bar: each tab shows its own page and marks itself selected.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTabsTest {
    private final ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        // The launcher's setup must come first, because the preferences read below come from
        // GlobalContext and not from a new instance.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        server.start(BuildConfig.CONTENT_SERVER_URL);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // The profile is built positionally, with the user id "home-user" and type EMAIL_USER.
        prefs.updateUserProfile(new UserProfile("home-user", "learner", "en", 0f, true, false, null, null, true, true,
                "learner@example.com", UserProfileType.EMAIL_USER, false, null, null, false, null, -1, -1, null));
        // Content loads only after the server is up and the profile is stored.
        ServedContent.load(prefs);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalContext.onExit();
    }

    @Test
    public void eachTabShowsItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        HomeScreenActivity home = controller.get();
        // Drains work posted during setup before the starting tab is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Home starts on LOBBY_SCREEN, the practice page.
        assertEquals("LOBBY_SCREEN", home.getCurrentScreen());
        assertShown(home, R.id.practice_screen, R.id.nav_practice_layout);

        home.findViewById(R.id.nav_explore_layout).performClick();
        assertEquals("EXPLORE_SCREEN", home.getCurrentScreen());
        assertShown(home, R.id.topics_screen, R.id.nav_explore_layout);
        assertHidden(home, R.id.practice_screen, R.id.nav_practice_layout);

        // The dictionary tab is checked by its page and tab state only; getCurrentScreen is not
        // asserted for it.
        home.findViewById(R.id.nav_dictionary_layout).performClick();
        assertShown(home, R.id.ll_new_study_set_screen_layout, R.id.nav_dictionary_layout);
        assertHidden(home, R.id.topics_screen, R.id.nav_explore_layout);

        home.findViewById(R.id.nav_profile_layout).performClick();
        assertEquals("PROFILE_SCREEN", home.getCurrentScreen());
        assertShown(home, R.id.profile_screen_container, R.id.nav_profile_layout);
        assertHidden(home, R.id.ll_new_study_set_screen_layout, R.id.nav_dictionary_layout);

        home.findViewById(R.id.nav_practice_layout).performClick();
        assertEquals("LOBBY_SCREEN", home.getCurrentScreen());
        assertShown(home, R.id.practice_screen, R.id.nav_practice_layout);
        assertHidden(home, R.id.profile_screen_container, R.id.nav_profile_layout);
        // The activity is taken down before tearDown stops the server and clears GlobalContext.
        controller.pause().stop().destroy();
    }

    /**
     * A page counts as shown only at VISIBLE, with its tab selected.
     */
    private static void assertShown(HomeScreenActivity home, int pageId, int tabId) {
        assertEquals(View.VISIBLE, home.findViewById(pageId).getVisibility());
        assertTrue(home.findViewById(tabId).isSelected());
    }

    /**
     * Hidden means INVISIBLE exactly, so a page set to GONE fails this check.
     */
    private static void assertHidden(HomeScreenActivity home, int pageId, int tabId) {
        assertEquals(View.INVISIBLE, home.findViewById(pageId).getVisibility());
        assertTrue(!home.findViewById(tabId).isSelected());
    }
}
