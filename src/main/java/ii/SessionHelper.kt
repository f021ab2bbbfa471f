/*
 * Tells whether the stored user has a profile but no session token.
 */
package ii

import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference

object SessionHelper {

    /**
     * True for a user whose profile is kept but whose session is gone, as after signing out.
     */
    @JvmStatic
    fun isSignedOut(): Boolean {
        // Without a preference store or a profile the answer is false, so a fresh install never
        // counts as signed out.
        val prefs: Preference = GlobalContext.get(GlobalContext.PREFS) ?: return false
        if (prefs.userProfile == null) {
            return false
        }
        val session = prefs.userSessionInfo
        return session == null || session.sessionToken.isNullOrEmpty()
    }
}
