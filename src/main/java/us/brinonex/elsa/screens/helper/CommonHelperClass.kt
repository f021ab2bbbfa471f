package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import us.brinonex.elsa.global.GlobalContext

class CommonHelperClass {
    companion object {
        fun getFlagAndroidProTag(): Boolean {
            val fireRemote = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
            // Without a remote config instance the pro tag flag reads as false.
            return fireRemote?.getBoolean("android_pro_tag") ?: false
        }
    }
}
