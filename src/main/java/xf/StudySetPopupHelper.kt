/*
 * Loads the user's custom lists and, if there are none, tells the listener at once. Otherwise it
 * shows a single-choice picker, and the picked list goes to the repository's addStudySet. Both
 * asynchronous steps check that the activity is not finishing before they touch the UI or the
 * listener. A failed load or a failed add only shows a toast, and the listener is not called.
 */
package xf

import android.app.Activity
import android.app.AlertDialog
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.utils.AlertUtils

/**
 * The study-set collection step of a community's add-study-set popup: the member picks one of
 * their own study sets (the lists "My lists" shows), which is added to the community through the
 * repository; then the listener hears it so the community's study sets are read again.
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

    /**
     * Starts the whole flow rather than closing anything. It returns at once when the activity is
     * already finishing, so no lists are requested.
     */
    fun dismiss() {
        if (activity.isFinishing) {
            return
        }
        CustomListFirestoreHelper.getFireStoreHelper().getUserCustomLists(object : CustomListFirestoreHelper.UserCustomListCallback {
            override fun onSuccess(list: ArrayList<CustomList>) {
                // With no study sets there is nothing to pick.
                if (list.isEmpty()) {
                    listener?.onDismissed()
                } else {
                    showCollection(list)
                }
            }

            override fun onFailure() {
                AlertUtils.showToast(activity.getString(R.string.something_went_wrong))
            }
        })
    }

    private fun showCollection(sets: List<CustomList>) {
        // Checked again because the lists arrive asynchronously, and the activity may have started
        // finishing in the meantime. A dialog needs a live window to attach to.
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.choose_from_collection)
            .setItems(sets.map { it.name ?: "" }.toTypedArray()) { _, which -> add(sets[which]) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun add(set: CustomList) {
        // When repository is null, nothing is sent and nothing else happens. On success, the
        // listener is told only while the activity is still alive.
        repository?.addStudySet(activity, communityId, set, object : CommunityRepository.ActionCallback {
            override fun onSuccess() {
                if (!activity.isFinishing) {
                    listener?.onDismissed()
                }
            }

            override fun onFailure() {
                AlertUtils.showToast(activity.getString(R.string.something_went_wrong))
            }
        })
    }
}
