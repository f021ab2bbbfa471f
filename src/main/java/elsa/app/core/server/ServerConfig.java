/*
 * Reads server settings from remote config at call time, through one shared instance.
 */
package elsa.app.core.server;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.global.GlobalContext;

/**
 * The servers' settings as remote config gives them; "current" is the one in use.
 */
public class ServerConfig {
    public static final ServerConfig current = new ServerConfig();

    public String getUserServerParams() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // Without a bound remote config the result is an empty string, never null.
        return remoteConfig != null ? remoteConfig.getString("userserver_params") : "";
    }
}
