/*
 * Shows a one-button hint about community study sets on every call; nothing is remembered between
 * calls.
 */
package fh

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import us.brinonex.elsa.R

/**
 * Explains what a community's study sets are.
 */
class StudySetHintHelper(private val activity: Activity) {
    interface Listener {
        fun onDismissed()
    }

    fun show(listener: Listener?) {
        // On a finishing activity nothing is shown, and the listener is never called.
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.community_study_set_hint_title)
            .setMessage(R.string.community_study_set_hint_message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener?.onDismissed() }
            .show()
    }
}
