package us.brinonex.elsa.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.GlobalContextConfigurator;

/**
 * The remote config bound at start answers the defaults of res/xml/remote_config_defaults.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDefaultsTest {

    @Test
    public void startupBindsRemoteConfigWithTheAppDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalContextConfigurator.onActivityCreate(activity);

        FirebaseRemoteConfig config = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        assertTrue(config.getBoolean(RemoteConfigKeys.FLAG_WARN_NO_SPEECH));
        assertFalse(config.getBoolean(RemoteConfigKeys.FLAG_LIMIT_RED));
        assertEquals(RemoteConfigValues.DEFAULT_FLAG_ASSESSMENT_ID, config.getString(RemoteConfigKeys.FLAG_ASSESSMENT_ID));
        assertEquals(23L, config.getLong("notify_after_open_hours1"));
        assertEquals("", config.getString("no_such_key"));
    }
}
