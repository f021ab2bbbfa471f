/*
 * Checks what LauncherActivity binds into GlobalContext and how ElsaLobbyScreen then uses and
 * clears it, taking both activities through Robolectric lifecycles. The first test shows that the
 * launcher binds the prefs, the analytics tracker and the remote config, and that the lobby marks
 * the word-a-day state as shown both in the bound instance and in stored prefs. The second shows
 * that two back presses finish the lobby and unbind PREFS.
 */
package us.brinonex.elsa.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.tutorial.WordADayState;

@RunWith(RobolectricTestRunner.class)
public class LobbyGlobalsTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void launcherSetsUpWhatTheLobbyReads() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertNotNull(GlobalContext.get(GlobalContext.PREFS));
        assertNotNull(GlobalContext.get(GlobalContext.ANALYTICS_TRACKER));
        assertNotNull(GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG));
        assertFalse(GlobalContext.get(GlobalContext.WORD_A_DAY_STATE).isShown());

        Intent lobby = new Intent(launcher, ElsaLobbyScreen.class);
        // The lobby is built only after the launcher has bound the globals asserted above. The
        // controller is kept so the lobby can be taken through pause, stop and destroy at the end.
        ActivityController<ElsaLobbyScreen> controller = Robolectric.buildActivity(ElsaLobbyScreen.class, lobby).setup();

        assertTrue(GlobalContext.get(GlobalContext.WORD_A_DAY_STATE).isShown());
        // A new WordADayState over the stored prefs also reports shown, so the flag reached
        // storage and not only the bound instance.
        assertTrue(new WordADayState(GlobalContext.get(GlobalContext.PREFS).getPrefs()).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void exitingTheLobbyTwiceShutsTheGlobalsDown() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ElsaLobbyScreen lobby = Robolectric.buildActivity(ElsaLobbyScreen.class).setup().get();

        lobby.onBackPressed();
        lobby.onBackPressed();

        assertTrue(lobby.isFinishing());
        assertNull(GlobalContext.get(GlobalContext.PREFS));
        // After the lobby has cleared the globals, a new Preference over the same storage no
        // longer reports a fresh install.
        assertFalse(new Preference(lobby).isFreshInstall());
    }
}
