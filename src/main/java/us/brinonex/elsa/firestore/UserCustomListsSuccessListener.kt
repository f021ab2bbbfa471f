package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

import us.brinonex.elsa.firestore.model.CustomList

/**
 * Builds the user's custom lists from a query result, skipping documents that fail to map.
 */
internal class UserCustomListsSuccessListener(private val callback: CustomListFirestoreHelper.UserCustomListCallback?) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(documentSnapshots: QuerySnapshot) {
        val userCustomLists = ArrayList<CustomList>()
        for (document in documentSnapshots) {
            try {
                val list = document.toObject(CustomList::class.java)
                list?.let { userCustomLists.add(list) }
            } catch (e: Exception) {
            }
        }
        // Called even when every document was skipped, with an empty list.
        callback?.onSuccess(userCustomLists)
    }
}
