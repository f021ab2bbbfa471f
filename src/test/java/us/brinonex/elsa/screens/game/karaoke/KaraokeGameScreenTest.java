package us.brinonex.elsa.screens.game.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import stubs.servers.SpeechServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.helper.KaraokeEventHelper;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/**
 * The karaoke event opens the song from its downloaded files: after the intro the player starts
 * and the song's lines are shown; a line sung while it plays is scored.
 */
@RunWith(RobolectricTestRunner.class)
public class KaraokeGameScreenTest {
    private static final String LONG_LINE = "Stay with me and all the friends we made along the way tonight, "
            + "under the bright and shining stars above the quiet sleeping town, until the early morning light comes";
    private final SpeechServer speechServer = new SpeechServer();

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        speechServer.start(BuildConfig.SPEECH_SERVER_URL);
        ((FirebaseRemoteConfig) GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)).setDefaults(Collections.<String, Object>singletonMap("karaoke",
                "{\"id\":\"song1\",\"media_file\":\"http://localhost/media/song1.wav\",\"meta_file\":\"http://localhost/media/song1.json\"}"));
    }

    @After
    public void tearDown() throws Exception {
        speechServer.stop();
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        GlobalContext.onExit();
    }

    @Test
    public void eventOpensTheSongWithItsLyrics() throws Exception {
        File songDir = new File(AppDirectoryPath.KARAOKE_PATH, "song1");
        songDir.mkdirs();
        writeSilence(new File(songDir, "song1.wav"), 8);
        String line = "{\"start_time\":\"00:00.000\",\"end_time\":\"00:03.000\",\"sentence\":\"Sing with me\"}";
        try (FileOutputStream out = new FileOutputStream(new File(songDir, "song1.json"))) {
            out.write(("{\"id\":\"song1\",\"singalong\":[" + line + "],\"exercises\":[" + line + "]}").getBytes(StandardCharsets.UTF_8));
        }

        ElsaLobbyScreen host = Robolectric.buildActivity(ElsaLobbyScreen.class).setup().get();
        new KaraokeEventHelper(host).startKaraoke();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<KaraokeGameScreen> controller = Robolectric.buildActivity(KaraokeGameScreen.class, started).setup();
        KaraokeGameScreen screen = controller.get();

        for (int i = 0; i < 200 && screen.findViewById(R.id.tv_lyric) == null; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals("Sing with me", ((TextView) screen.findViewById(R.id.tv_lyric)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSungLineIsScored() throws Exception {
        File songDir = new File(AppDirectoryPath.KARAOKE_PATH, "song1");
        songDir.mkdirs();
        writeSilence(new File(songDir, "song1.wav"), 9);
        String lines = "{\"start_time\":\"00:00.500\",\"end_time\":\"00:03.000\",\"sentence\":\"Sing with me\"},"
                + "{\"start_time\":\"00:04.500\",\"end_time\":\"00:06.500\",\"sentence\":\"" + LONG_LINE + "\"}";
        try (FileOutputStream out = new FileOutputStream(new File(songDir, "song1.json"))) {
            out.write(("{\"id\":\"song1\",\"singalong\":[" + lines + "],\"exercises\":[" + lines + "]}").getBytes(StandardCharsets.UTF_8));
        }

        ElsaLobbyScreen host = Robolectric.buildActivity(ElsaLobbyScreen.class).setup().get();
        new KaraokeEventHelper(host).startKaraoke();
        ActivityController<KaraokeGameScreen> controller =
                Robolectric.buildActivity(KaraokeGameScreen.class, shadowOf(host).getNextStartedActivity()).setup();
        KaraokeGameScreen screen = controller.get();

        // The line is recorded while it plays and scored once the song has moved past it.
        for (int i = 0; i < 100 && !screen.isFinishing() && !isScoreShown(screen); i++) {
            RealTimeMicrophone.waitFor(100);
        }
        assertEquals("100%", ((TextView) screen.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(screen.getString(R.string.level_native), ((TextView) screen.findViewById(R.id.score_level)).getText().toString());

        // The second line has too many words for the time sung, so its score pulls the mean down.
        TextView progress = screen.findViewById(R.id.tv_progress);
        for (int i = 0; i < 100 && !screen.isFinishing() && "100%".contentEquals(progress.getText()); i++) {
            RealTimeMicrophone.waitFor(100);
        }
        assertNotEquals("100%", progress.getText().toString());
        controller.pause().stop().destroy();
    }

    private static boolean isScoreShown(KaraokeGameScreen screen) {
        TextView progress = screen.findViewById(R.id.tv_progress);
        return progress != null && progress.getText().length() > 0 && !"0%".contentEquals(progress.getText());
    }

    /**
     * A silent A-law WAV song. No audio renderer here plays A-law, so the player runs the song on
     * its own clock, which moves with the test's waiting rather than racing through the file.
     */
    private static void writeSilence(File file, int seconds) throws Exception {
        int rate = 8000;
        int dataBytes = rate * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 6).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        byte[] silence = new byte[dataBytes];
        Arrays.fill(silence, (byte) 0xD5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(silence);
        }
    }
}
