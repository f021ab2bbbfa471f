package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnFailureListener

/**
 * Reports failure without passing the exception on.
 */
internal class UserListIdFailureListener(private val callback: CustomListFirestoreHelper.UserListIdCallback?) : OnFailureListener {
    override fun onFailure(e: Exception) {
        callback?.onFailure()
    }
}
