/*
 * Reads the invite friend switch from remote config each time it is asked.
 */
package fh

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import us.brinonex.elsa.firebase.RemoteConfigKeys
import us.brinonex.elsa.global.GlobalContext

/**
 * Features switched on or off by remote config.
 */
object FeatureFlags {
    @JvmStatic
    fun isInviteFriendEnabled(): Boolean {
        val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        // The comparison with true turns a missing remote config into false.
        return remoteConfig?.getBoolean(RemoteConfigKeys.INVITE_FRIEND) == true
    }
}
