package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.WriteBatch

import kotlin.jvm.internal.Ref

/**
 * Adds the current user's flag status to the batch that already holds the list update, then
 * commits both together.
 */
class UpdateFlagStatusUserDocListener(private val outer: UpdateFlagStatusToCustomListListener,
                                      private val batch: WriteBatch,
                                      private val authorId: String)
    : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        // If the screen is closed, the batch is never committed and the list changes are dropped
        // too.
        if(outer.base?.isActivityClosed == true){
            return
        }
        // if user doc already exists, update it with status, else add new user doc
        if (task.isSuccessful && task.result?.exists() == true) {
            val userMap = hashMapOf<String, Any>()
            userMap["is_flagged"] = outer.isFlagged
            if (outer.helper.userName.isNotEmpty()) {
                userMap["user_name"] = outer.helper.userName
            }
            batch.update(task.result!!.reference, userMap)
        } else {
            val userMap = hashMapOf<String, Any>()
            userMap["is_flagged"] = outer.isFlagged
            // is_author is only written when the doc is created; an update leaves it as is.
            userMap["is_author"] = authorId == outer.helper.userId
            userMap["user_id"] = outer.helper.userId
            if (outer.helper.userName.isNotEmpty()) {
                userMap["user_name"] = outer.helper.userName
            }
            val userRef = FirestoreUtil.getCLUserCollectionReferrence(outer.listId)
                    .document(outer.helper.userId)
            batch.set(userRef, userMap)
        }
        // The commit result is not awaited; the snapshot listener below reports the user doc state
        // instead.
        batch.commit()
        outer.helper.cancelProgressDialog()
        outer.callback?.let {
            var listener = Ref.ObjectRef<ListenerRegistration?>()
            listener.element = FirestoreUtil.getCLUserDocReferrence(
                    outer.listId, outer.helper.userId)
                    .addSnapshotListener(UpdateFlagStatusUserListener(listener, it))
        }
    }
}
