package us.brinonex.elsa.firebase

import android.content.Context
import us.brinonex.elsa.analytics.firebase.FirebaseTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference

/**
 * Sets the signed-in user's id on Firebase Analytics after a sign-in or sign-up.
 */
class FirebaseUserSync(private val context: Context?) {

    fun sync() {
        val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
        val userId = preference?.userProfile?.userId
        if (!userId.isNullOrEmpty()) {
            FirebaseTracker(context).setUserProperties(userId)
        }
    }
}
