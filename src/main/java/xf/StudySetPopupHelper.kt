package xf

import android.app.Activity

/**
 * The study-set collection step of a community's add-study-set popup; when it is dismissed the
 * listener hears it so the community's study sets are read again.
 */
class StudySetPopupHelper(
    private val activity: Activity,
    private val communityId: String,
    private val repository: CommunityRepository?,
    private val listener: Listener?
) {
    interface Listener {
        fun onDismissed()
    }

    fun dismiss() {
        if (!activity.isFinishing) {
            listener?.onDismissed()
        }
    }
}
