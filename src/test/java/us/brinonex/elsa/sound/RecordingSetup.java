package us.brinonex.elsa.sound;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.rules.ExternalResource;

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

    public RecordingSetup(boolean muted) {
        this.muted = muted;
    }

    @Override
    protected void before() throws Throwable {
        Application app = ApplicationProvider.getApplicationContext();
        GlobalContext.bind(GlobalContext.APP_CONTEXT, app);
        Preference prefs = new Preference(app);
        if (muted) {
            prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
        }
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        speechServer.start(BuildConfig.SPEECH_SERVER_URL);
    }

    @Override
    protected void after() {
        try {
            speechServer.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        GlobalContext.onExit();
    }
}
