/*
 * Runs the karaoke event against LocalServers with a signed-in, muted user who has microphone
 * permission and the real-time microphone installed. openSong builds the lobby, starts the karaoke
 * event through KaraokeEventHelper, waits for KaraokeGameScreen to be started, and builds that
 * screen. One test waits for the first lyric line; the other waits for the first sung line's score
 * and then for a later line to lower it. Each test destroys its controller so the player does not
 * outlive the test, and tearDown stops the servers and clears GlobalContext.
 */
package us.brinonex.elsa.screens.game.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.helper.KaraokeEventHelper;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * Signed in, the karaoke event of the served remote config opens its song, downloaded from the content server:
 * after the intro the player starts and the song's lines are shown; a line sung while it plays is scored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class KaraokeGameScreenTest {
    /**
     * A fresh set of local servers for each test, started in setUp and stopped in tearDown.
     */
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        servers.start();
        // launchSignedIn returns the preferences that sign-in wrote, so the volume is changed on
        // the same object the app reads.
        Preference prefs = SignedInAnn.launchSignedIn();
        prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        // Recording audio needs this runtime permission; granting it through the shadow
        // application stops the app from asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Installed before any screen opens, so the game records through RealTimeMicrophone.
        RealTimeMicrophone.install();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    /** Starts the karaoke event as the home screen's event HUD does and opens the song once it is downloaded. */
    private static ActivityController<KaraokeGameScreen> openSong() throws InterruptedException {
        // The lobby screen is only a host for KaraokeEventHelper, which needs an activity to start
        // the song from.
        ElsaLobbyScreen host = Robolectric.buildActivity(ElsaLobbyScreen.class).setup().get();
        new KaraokeEventHelper(host).startKaraoke();
        // nextStarted waits until the host has started a KaraokeGameScreen, which happens once the
        // song is downloaded, and returns that Intent.
        return Robolectric.buildActivity(KaraokeGameScreen.class, OpenScreen.nextStarted(host, KaraokeGameScreen.class)).setup();
    }

    @Test
    public void eventOpensTheSongWithItsLyrics() throws Exception {
        ActivityController<KaraokeGameScreen> controller = openSong();
        KaraokeGameScreen screen = controller.get();

        // The lyric view may not exist until the intro ends, so findViewById is polled for up to
        // 200 × 20 ms, about 4 seconds.
        for (int i = 0; i < 200 && screen.findViewById(R.id.tv_lyric) == null; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals("Sing with me", ((TextView) screen.findViewById(R.id.tv_lyric)).getText().toString());
        // Pausing, stopping and destroying the screen shuts it down before tearDown stops the
        // servers.
        controller.pause().stop().destroy();
    }

    @Test
    public void aSungLineIsScored() throws Exception {
        ActivityController<KaraokeGameScreen> controller = openSong();
        KaraokeGameScreen screen = controller.get();

        // The line is recorded while it plays and scored once the song has moved past it.
        for (int i = 0; i < 100 && !screen.isFinishing() && !isScoreShown(screen); i++) {
            RealTimeMicrophone.waitFor(100);
        }
        // The first line is scored in full, 100%, which gives the native level.
        assertEquals("100%", ((TextView) screen.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(screen.getString(R.string.level_native), ((TextView) screen.findViewById(R.id.score_level)).getText().toString());

        // The second line has too many words for the time sung, so its score pulls the mean down.
        TextView progress = screen.findViewById(R.id.tv_progress);
        // Waits until the progress text moves off "100%", which happens once a later line's score
        // enters the mean.
        for (int i = 0; i < 100 && !screen.isFinishing() && "100%".contentEquals(progress.getText()); i++) {
            RealTimeMicrophone.waitFor(100);
        }
        assertNotEquals("100%", progress.getText().toString());
        controller.pause().stop().destroy();
    }

    /**
     * True once tv_progress exists and shows something other than empty or "0%", the values it
     * holds before any line is scored.
     */
    private static boolean isScoreShown(KaraokeGameScreen screen) {
        TextView progress = screen.findViewById(R.id.tv_progress);
        return progress != null && progress.getText().length() > 0 && !"0%".contentEquals(progress.getText());
    }
}
