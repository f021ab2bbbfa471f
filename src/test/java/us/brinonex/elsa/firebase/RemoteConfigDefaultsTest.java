/*
 * Drives the real startup path: a bare Robolectric Activity is handed to
 * GlobalContextConfigurator.onActivityCreate, which binds the remote config into GlobalContext.
 * The test reads the config back without any fetch, so only the defaults answer. tearDown clears
 * GlobalContext so the bound config does not reach other tests.
 */
package us.brinonex.elsa.firebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.GlobalContextConfigurator;

/**
 * The remote config bound at start answers the defaults of res/xml/remote_config_defaults.xml,
 * which agree with the defaults the code falls back to.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDefaultsTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void startupBindsRemoteConfigWithTheAppDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalContextConfigurator.onActivityCreate(activity);

        FirebaseRemoteConfig config = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        assertEquals(RemoteConfigValues.DEFAULT_FLAG_WARN_NO_SPEECH, config.getBoolean(RemoteConfigKeys.FLAG_WARN_NO_SPEECH));
        assertEquals(RemoteConfigValues.DEFAULT_FLAG_LIMIT_RED, config.getBoolean(RemoteConfigKeys.FLAG_LIMIT_RED));
        assertEquals(RemoteConfigValues.DEFAULT_FLAG_ASSESSMENT_ID, config.getString(RemoteConfigKeys.FLAG_ASSESSMENT_ID));
        // The cast makes both sides long, so assertEquals compares them as longs against the long
        // that getLong returns.
        assertEquals((long) RemoteConfigValues.DEFAULT_FRESH_INSTALL_NOTIFY_HOURS_1,
                config.getLong(RemoteConfigKeys.FRESH_INSTALL_NOTIFY_HOURS_1));
        // A key with no default reads as an empty string, which is the remote config library's
        // value for an unknown string key.
        assertEquals("", config.getString("no_such_key"));
    }
}
