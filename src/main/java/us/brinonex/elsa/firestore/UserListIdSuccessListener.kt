package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

/**
 * Collects only the document ids; the document bodies are not read.
 */
internal class UserListIdSuccessListener(private val callback: CustomListFirestoreHelper.UserListIdCallback?) : OnSuccessListener<QuerySnapshot>{
    override fun onSuccess(documentSnapshots: QuerySnapshot) {
        val userListIds = ArrayList<String>()
        for(document in documentSnapshots){
            userListIds.add(document.id)
        }

        callback?.onSuccess(userListIds)
    }
}
