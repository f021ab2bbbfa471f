/*
 * JUnit rule for recording game tests. Before each test it binds the Robolectric application and a
 * new Preference into GlobalContext, grants RECORD_AUDIO, installs RealTimeMicrophone, optionally
 * fixes clip lengths, and starts the speech server at the build's URL. After the test it stops the
 * server, then calls GlobalContext.onExit.
 */
package us.brinonex.elsa.sound;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.servers.SpeechServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.settings.VolumeType;

/**
 * What each recording game test starts from: the app's context and preferences bound (the phone muted, if
 * asked, so that feedback sounds are skipped), the microphone allowed and speaking, and the speech server.
 */
public final class RecordingSetup extends ExternalResource {
    private final SpeechServer speechServer = new SpeechServer();
    private final boolean muted;
    /**
     * Zero or less leaves Robolectric's media info unchanged; a positive value becomes the
     * duration of every clip, whatever its data source.
     */
    private final int clipMillis;

    public RecordingSetup(boolean muted) {
        this(muted, 0);
    }

    /** Also has every sound clip play for the given time, as the levels' short placeholder clips do. */
    public RecordingSetup(boolean muted, int clipMillis) {
        this.muted = muted;
        this.clipMillis = clipMillis;
    }

    @Override
    protected void before() throws Throwable {
        Application app = ApplicationProvider.getApplicationContext();
        GlobalContext.bind(GlobalContext.APP_CONTEXT, app);
        Preference prefs = new Preference(app);
        if (muted) {
            // Written before the preferences are bound, so nothing reads them unmuted.
            prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        }
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        if (clipMillis > 0) {
            // MediaInfo takes the duration and then the preparation delay, so clips report
            // clipMillis and prepare at once.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(clipMillis, 0));
        }
        speechServer.start(BuildConfig.SPEECH_SERVER_URL);
    }

    @Override
    protected void after() {
        try {
            speechServer.stop();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so the failure is wrapped;
            // GlobalContext.onExit is then not reached.
            throw new IllegalStateException(e);
        }
        GlobalContext.onExit();
    }
}
