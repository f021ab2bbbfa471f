package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue

import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * Toggles the current user's flag on a list: adjusts flagged_users_count and is_public, then hands
 * the batch on to write the user doc.
 */
class UpdateFlagStatusToCustomListListener(val helper: CustomListFirestoreHelper,
                                           val base: ScreenBase?,
                                           val isFlagged: Boolean,
                                           val listId: String,
                                           val callback: CustomListFirestoreHelper.CustomListUserCallback?)
    : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        if(base?.isActivityClosed == true){
            return
        }
        if (task.isSuccessful && task.result?.exists() == true) {
            val batch = FirestoreUtil.getFirestoreRef().batch()
            val listRef = task.result!!.reference

            // updating flagged_users_count and is_public field in custom lists collection
            var list : CustomList? = null
            try{
                list = task.result!!.toObject(CustomList::class.java)
            }catch (e : Exception){

            }
            // A list that fails to map counts as 0 flags, not public, and with an empty author id.
            val flaggedCount = list?.flaggedUsersCount ?: 0
            val isPublic = list?.isPublic ?: false
            val authorId = list?.authorId ?: ""
            // Increment is applied server-side, while the is_public decision uses the count read
            // here, so concurrent flags can make it stale.
            batch.update(listRef, "flagged_users_count",
                    FieldValue.increment(if (isFlagged) 1L else -1L))
            if (isFlagged) {
                // Ten or more flags make the list private, e.g. a read count of 9 plus this flag
                // gives 10.
                if (flaggedCount + 1 >= 10) {
                    batch.update(listRef, "is_public", false)
                }
            } else {
                // Unflagging reopens a private list once under ten, e.g. 10 minus 1 gives 9; this
                // also makes public a list that was private for other reasons.
                if (flaggedCount - 1 < 10 && !isPublic) {
                    batch.update(listRef, "is_public", true)
                }
            }

            FirestoreUtil.getCLUserDocReferrence(listId, helper.userId).get()
                    .addOnCompleteListener(UpdateFlagStatusUserDocListener(this,
                    batch, authorId))
        } else {
            // A missing list document is reported as failure.
            callback?.onFailure()
        }
    }
}
