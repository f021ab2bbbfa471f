package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.SuccessFailureCallback

/*
    Adds the list to or removes it from the current user's favorites once the list document is fetched.
 */
class UpdateUserFavStatusListener(val helper: CustomListFirestoreHelper,
                                  val screenBase: ScreenBase?,
                                  val favorite: Boolean,
                                  val listId: String,
                                  val callback: SuccessFailureCallback?) : OnCompleteListener<DocumentSnapshot> {

    override fun onComplete(clDocTask: Task<DocumentSnapshot>) {
        // Bail out before touching Firestore or the dialog if the screen that started this is
        // already gone; a null screen never blocks the update.
        if (screenBase != null && screenBase.isActivityClosed) {
            return
        }

        // A fetch failure and a missing list document are handled alike: progress is cancelled and
        // onFailure is reported.
        if (clDocTask.isSuccessful && clDocTask.result.exists()) {
            val batch = FirestoreUtil.getFirestoreRef().batch()
            val cld = clDocTask.result.reference
            // A document that cannot be mapped to CustomList is treated like missing data, so
            // author, count and tag all become null rather than aborting.
            val customList = try {
                clDocTask.result.toObject(CustomList::class.java)
            } catch (ex: Exception) {
                null
            }

            val curFavCount = customList?.favoriteUsersCount
            // With no parsed list this compares null to the user id, so the user is never marked
            // as author.
            val userCreatedList = customList?.authorId == helper.userId
            val tagId = customList?.tagId

            val prefUserDoc = FirestoreUtil.getUsersDocRef(helper.userId)
            if (favorite) {
                // Add list to list specific user's collection.
                val customListProp = HashMap<String, Any>()
                customListProp["is_author"] = userCreatedList
                customListProp["is_favorite"] = true
                customListProp["list_id"] = listId
                customListProp["added"] = FieldValue.serverTimestamp()
                batch.set(FirestoreUtil.getUserCLRef(helper.userId).document(listId), customListProp)

                // Favouriting always increments the list's counter; only the unfavourite path
                // guards against going below zero.
                batch.update(cld, "favorite_users_count", FieldValue.increment(1))

                // Increment favorite_custom_list_count in user doc
                batch.update(prefUserDoc, "favorite_custom_list_count", FieldValue.increment(1))
            } else {
                // Author keeps the list and only clears the flag; other users drop it from their collection.
                if (customList?.authorId == helper.userId) {
                    batch.update(FirestoreUtil.getUserCLRef(helper.userId).document(listId), "is_favorite", false)
                } else {
                    batch.delete(FirestoreUtil.getUserCLRef(helper.userId).document(listId))
                }

                // Reduce favorite_users_count of the list unless it is already 0.
                if (curFavCount == null || curFavCount != 0) {
                    batch.update(cld, "favorite_users_count", FieldValue.increment(-1))
                }

                // Reduce favorite_custom_list_count in user doc
                batch.update(prefUserDoc, "favorite_custom_list_count", FieldValue.increment(-1))
            }

            // Update user's collection in list's doc
            val cldUsersDoc = FirestoreUtil.getCLUserDocReferrence(listId, helper.userId)
            // The batch is not committed here; it is handed on so the list's per-user document can
            // be read and added to the same batch first.
            cldUsersDoc.get().addOnCompleteListener(UpdateUserFavStatusUserDocListener(
                    this,
                    batch,
                    customList?.authorId,
                    prefUserDoc,
                    tagId))
        } else {
            // Same closed-screen check as on entry, so a failure on a dismissed screen shows no
            // dialog change and no callback.
            if (screenBase != null && screenBase.isActivityClosed) {
                return
            }
            helper.cancelProgressDialog()
            callback?.onFailure()
        }
    }
}
