/*
 * Shows the communities introduction until the user presses OK once, keeping that mark in a
 * private preferences file. show does not check the mark itself, so hasPendingDialog is the gate.
 */
package fh

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import us.brinonex.elsa.R

/**
 * The communities introduction, pending until the user has closed it once.
 */
class PendingDialogHelper(private val activity: Activity) {
    private companion object {
        const val PREFS_NAME = "community_dialogs"
        const val INTRO_SHOWN = "community_intro_shown"
    }

    interface Listener {
        fun onClosed()
    }

    private val prefs get() = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun hasPendingDialog(): Boolean = !prefs.getBoolean(INTRO_SHOWN, false)

    fun show(listener: Listener?) {
        // A finishing activity shows nothing, and the listener is not called.
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.community_intro_title)
            .setMessage(R.string.community_intro_message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                prefs.edit().putBoolean(INTRO_SHOWN, true).apply()
                // The mark was saved just above, before onClosed runs. Because the dialog cannot
                // be cancelled, OK is the only way to close it, so an introduction that never
                // reached OK stays pending.
                listener?.onClosed()
            }
            .show()
    }
}
