package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.WriteBatch
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.firestore.model.CLUser
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.firestore.model.FsUser
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel

class CustomListFirestoreHelper {

    /**
     * Reports only success or failure; the task's exception is not passed on.
     */
    class SuccessFailureCompleteListener<TResult>(private val callback: SuccessFailureCallback?) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                callback?.onSuccess()
            } else {
                callback?.onFailure()
            }
        }
    }

    class IgnoreFailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {
        }

        companion object {
            val instance = IgnoreFailureListener()
        }
    }

    class UserDocListener(private val registration: Ref.ObjectRef<ListenerRegistration?>) : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
            // Removing on the first event turns this into a single read; the holder may still be
            // empty if the event fires before registration is assigned.
            registration.element?.remove()

            if (error != null) {
                return
            }

            // A snapshot that cannot be mapped to FsUser is ignored instead of throwing inside the
            // listener.
            val user = try { snapshot?.toObject(FsUser::class.java) } catch (ex: Exception) { null }

            user?.let {
                val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                tracker?.updateUserProperties(HashMap<String, Any>().apply {
                    this["Custom Lists Saved"] = it.favoriteCustomListCount
                    this["Custom Lists Created"] = it.ownedCustomListCount
                })
            }
        }
    }

    /**
     * Starts a vote: reads the list document, then the user's vote entry, and hands both to
     * VoteBatchListener. Nothing proceeds once the screen is closed.
     */
    class AddVoteCountListener(val helper: CustomListFirestoreHelper,
                               val base: ScreenBase?,
                               val listId: String,
                               val isUpvote: Boolean,
                               val callback: VoteCountCallback?,
                               private val dismissProgress: Boolean) : OnCompleteListener<DocumentSnapshot> {
        override fun onComplete(task: Task<DocumentSnapshot>) {
            if (base?.isActivityClosed == true) {
                return
            }

            // A missing list document counts as failure, so no vote entry is written for a list
            // that does not exist.
            if (!task.isSuccessful || !task.result.exists()) {
                if (dismissProgress) {
                    helper.cancelProgressDialog()
                }

                callback?.onFailure()
                return
            }

            val batch = FirestoreUtil.getFirestoreRef().batch()
            val reference = task.result.reference
            val list = try { task.result.toObject(CustomList::class.java) } catch (e: Exception) { null }
            // An unreadable list yields empty ids and zero counts; with zero counts the decrement
            // branches below never run.
            val tagId = list?.tagId ?: ""
            val authorId = list?.authorId ?: ""
            val upCount = list?.upvoteCount ?: 0
            val downCount = list?.downvoteCount ?: 0

            FirestoreUtil.getCLUserDocReferrence(listId, helper.userId).get().addOnCompleteListener(VoteBatchListener(this, batch, authorId, reference, downCount, upCount, tagId))
        }
    }

    class VoteBatchListener(val addVote: AddVoteCountListener, private val batch: WriteBatch, private val authorId: String,
                            val reference: DocumentReference, private val downCount: Int, private val upCount: Int, val tagId: String) : OnCompleteListener<DocumentSnapshot> {
        override fun onComplete(userDocTask: Task<DocumentSnapshot>) {
            if (addVote.base?.isActivityClosed == true) {
                return
            }

            var upVoted = false
            var downVoted = false

            // A missing or unreadable user entry means a first vote: the entry is created with
            // set, and upVoted and downVoted stay false, so only the chosen counter is
            // incremented.
            if (!userDocTask.isSuccessful || !userDocTask.result.exists()) {
                val data = HashMap<String, Any>()

                data["up_vote"] = addVote.isUpvote
                data["down_vote"] = !addVote.isUpvote
                data["is_author"] = authorId == addVote.helper.userId
                data["user_id"] = addVote.helper.userId

                if (addVote.helper.userName.isNotEmpty()) {
                    data["user_name"] = addVote.helper.userName
                }

                batch.set(FirestoreUtil.getCLUserCollectionReferrence(addVote.listId).document(addVote.helper.userId), data)
            } else {
                val data = HashMap<String, Any>()

                data["up_vote"] = addVote.isUpvote
                data["down_vote"] = !addVote.isUpvote

                if (addVote.helper.userName.isNotEmpty()) {
                    data["user_name"] = addVote.helper.userName
                }

                // A stored flag that is absent counts as false; a value of another type makes the
                // cast throw.
                upVoted = (userDocTask.result.data?.get("up_vote") ?: false) as Boolean
                downVoted = (userDocTask.result.data?.get("down_vote") ?: false) as Boolean

                batch.update(userDocTask.result.reference, data)
            }

            if (addVote.isUpvote) {
                // A stored up_vote of true means this user's upvote is already counted, so
                // repeating the same vote adds nothing to up_vote_count.
                if (!upVoted) {
                    batch.update(reference, "up_vote_count", FieldValue.increment(1))
                }

                // The opposite vote is withdrawn only when this user had cast it, and only while
                // the stored count is at least 1, so the counter never goes below zero from this
                // path. Example: downCount 0 with downVoted true leaves down_vote_count unchanged.
                if (downCount >= 1 && downVoted) {
                    batch.update(reference, "down_vote_count", FieldValue.increment(-1))
                }
            } else {
                if (!downVoted) {
                    batch.update(reference, "down_vote_count", FieldValue.increment(1))
                }

                if (upCount >= 1 && upVoted) {
                    batch.update(reference, "up_vote_count", FieldValue.increment(-1))
                }
            }

            // The user entry and both counter changes commit together as one batch, so they land
            // all at once or not at all. The commit result is not awaited; the snapshot listener
            // below reads the state afterwards.
            batch.commit()
            addVote.helper.cancelProgressDialog()

            addVote.callback?.apply {
                // The holder is filled only after addSnapshotListener returns, so the listener
                // finds its own registration through it and removes itself on the first event,
                // making this a one-shot read.
                val registration = Ref.ObjectRef<ListenerRegistration?>()
                registration.element = FirestoreUtil.getCLUserDocReferrence(addVote.listId, addVote.helper.userId).addSnapshotListener(VoteUserListener(registration, this, this@VoteBatchListener))
            }
        }
    }

    class VoteUserListener(private val registration: Ref.ObjectRef<ListenerRegistration?>,
                           private val callback: VoteCountCallback,
                           private val batchListener: VoteBatchListener) : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            registration.element?.remove()

            if (e != null) {
                callback.onFailure()
                batchListener.addVote.helper.cancelProgressDialog()
                return
            }

            var userRef = Ref.ObjectRef<CLUser?>()

            try {
                userRef.element = snapshot?.toObject(CLUser::class.java)
            } catch (ex: Exception) {
                userRef.element = null
            }

            // The list is read again after the vote so the callback and both cached entries get
            // the updated counters; a failed read passes a null list rather than reporting
            // failure.
            batchListener.reference.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                override fun onComplete(task: Task<DocumentSnapshot>) {
                    val list = if (task.isSuccessful && task.result.exists()) {
                        try { task.result.toObject(CustomList::class.java) } catch (ex: Exception) { null }
                    } else {
                        null
                    }

                    callback.onSuccess(list, userRef.element)
                    batchListener.addVote.helper.cancelProgressDialog()
                    // The same result is written under the list's own tag and under "tag_recent",
                    // so both cached views show the new counts.
                    batchListener.addVote.helper.updateCachedEntry(batchListener.addVote.listId, batchListener.tagId, list, userRef.element)
                    batchListener.addVote.helper.updateCachedEntry(batchListener.addVote.listId, "tag_recent", list, userRef.element)
                }
            })
        }
    }

    class DeleteCallback(private val helper: CustomListFirestoreHelper, private val attempt: Int, private val listId: String) : CustomCallback<ResponseBody>() {
        override fun response(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
            if (response?.isSuccessful == true) {
                return
            }

            // Only a first 401 triggers a token refresh and one retry; any other error, or a 401
            // on the retry, falls back to deleting the list document directly. A null response
            // also takes the fallback.
            if (response?.code() != 401 || attempt >= 1) {
                FirestoreUtil.getCLDocRef(listId).delete()
                return
            }

            // A failed refresh does nothing more, so the list is not deleted on that path.
            FireStoreAuthenticator().refreshToken(helper.userId, object : SuccessFailureCallback {
                override fun onSuccess() {
                    helper.deleteViaCloudFunction(listId, attempt + 1)
                }

                override fun onFailure() {
                }
            })
        }

        override fun failure(call: Call<ResponseBody>?, t: Throwable?) {
        }
    }

    class PhraseSubTaskListener(private val outer: PhraseLoadListener, private val phrases: List<CLPhrase>, private val fallbackResults: List<UserCLModel?>) : OnCompleteListener<QuerySnapshot> {
        override fun onComplete(subTask: Task<QuerySnapshot>) {
            val list = ArrayList<UserCLModel?>()

            // An empty query result is handled like a failure: the caller receives fallbackResults
            // in place of an error.
            if (!subTask.isSuccessful || subTask.result.isEmpty) {
                if (!outer.base.isActivityClosed) {
                    outer.helper.cancelProgressDialog()
                    outer.callback?.onSuccess(fallbackResults)
                }

                return
            }

            outer.helper.fetchResultOfUserPhrase(0, subTask.result.documents, list, object : PhraseResultsCallback {
                override fun onFailure() {
                    if (outer.base.isActivityClosed) {
                        return
                    }

                    outer.helper.cancelProgressDialog()
                    outer.callback?.onSuccess(fallbackResults)
                }

                override fun onSuccess(phraseResults: List<UserCLModel?>) {
                    if (outer.base.isActivityClosed) {
                        return
                    }

                    val models = ArrayList<UserCLModel?>()

                    // Output follows the order of phrases, not of the fetched results; a phrase
                    // with no match still gets a model with null user data.
                    for (phrase in phrases) {
                        val model = outer.helper.fromPhraseID(phrase.phraseId, phraseResults)
                        models.add(UserCLModel(phrase, model?.clUserPhrase, model?.phraseResults))
                    }

                    outer.callback?.onSuccess(models)
                    outer.helper.cancelProgressDialog()
                }
            })
        }
    }
}
