package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.WriteBatch

import kotlin.jvm.internal.Ref

import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.SuccessFailureCallback

/**
 * Adds the current user's favorite status to the shared batch, commits it, and then reports the
 * result.
 */
class UpdateUserFavStatusUserDocListener(val outer: UpdateUserFavStatusListener,
                                         private val batch: WriteBatch,
                                         private val authorId: String?,
                                         private val reference: DocumentReference,
                                         val tag: String?)
    : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        val base: ScreenBase? = outer.screenBase
        // If the screen is closed, the batch is never committed and the list changes are dropped
        // too.
        if(base?.isActivityClosed == true){
            return
        }
        // if user doc already exists, update it with status, else add new user doc
        if (task.isSuccessful && task.result?.exists() == true) {
            val userMap = hashMapOf<String,Any>()
            userMap["is_favorite"] = outer.favorite
            if (outer.helper.userName.isNotEmpty()) {
                userMap["user_name"] = outer.helper.userName
            }
            // The target is built from listId and userId, not taken from the snapshot, so both
            // branches write the same document.
            batch.update(FirestoreUtil.getCLUserCollectionReferrence(outer.listId)
                    .document(outer.helper.userId), userMap)
        } else {
            val userMap = hashMapOf<String,Any>()
            userMap["is_favorite"] = outer.favorite
            // is_author is only written when the doc is created; an update leaves it as is.
            userMap["is_author"] = authorId == outer.helper.userId
            userMap["user_id"] = outer.helper.userId
            if (outer.helper.userName.isNotEmpty()) {
                userMap["user_name"] = outer.helper.userName
            }
            val userRef = FirestoreUtil.getCLUserCollectionReferrence(outer.listId).document(outer.helper.userId)
            batch.set(userRef, userMap)
        }
        // The commit result is not awaited; success is reported either by the snapshot listener or
        // at once below.
        batch.commit()
        outer.helper.addListenerForUserDoc(reference)
        outer.helper.cancelProgressDialog()
        val callback : SuccessFailureCallback? = outer.callback
        callback?.let {
            // Only a CustomListUserCallback gets the updated user, read back by a one-shot
            // snapshot listener; other callbacks get a plain onSuccess right away.
            if (callback is CustomListFirestoreHelper.CustomListUserCallback) {
                var listener = Ref.ObjectRef<ListenerRegistration?>()
                listener.element = FirestoreUtil.getCLUserDocReferrence(
                        outer.listId, outer.helper.userId)
                        .addSnapshotListener(UserFavStatusDocListener(listener, callback, this))
            }else{
                it.onSuccess()
            }
        }
    }
}
