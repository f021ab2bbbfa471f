/*
 * Shows a sign-in notice before communities unless the stored session is signed in with a token.
 * onDismissed is the single continue signal. It is called directly for a signed-in user and from
 * the dialog's dismiss listener otherwise.
 */
package fh

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext

/**
 * Asks a user who is not signed in to sign in before using communities; a signed-in user is let
 * through at once.
 */
class LoginDialogHelper(private val activity: Activity) {
    interface Listener {
        fun onDismissed()
    }

    fun show(listener: Listener?) {
        val session = GlobalContext.get(GlobalContext.PREFS)?.userSessionInfo
        // All three conditions must hold; a logged-in flag with an empty token still gets the
        // dialog.
        if (session != null && session.isUserLoggedIn && !session.sessionToken.isNullOrEmpty()) {
            listener?.onDismissed()
            return
        }
        // A finishing activity gets no dialog, and the listener is never called.
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage(R.string.community_sign_in_message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener?.onDismissed() }
            .show()
    }
}
