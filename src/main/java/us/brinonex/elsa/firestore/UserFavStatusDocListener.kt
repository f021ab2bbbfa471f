package us.brinonex.elsa.firestore

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

import kotlin.jvm.internal.Ref

import us.brinonex.elsa.firestore.model.CLUser
import us.brinonex.elsa.screens.helper.SuccessFailureCallback

/**
 * One-shot snapshot listener for the user doc after a favorite change; also refreshes the cached
 * entries.
 */
class UserFavStatusDocListener(private val ref: Ref.ObjectRef<ListenerRegistration?>,
                               private val callback: SuccessFailureCallback,
                               private val userDocListener: UpdateUserFavStatusUserDocListener)
    : EventListener<DocumentSnapshot> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        ref.element?.remove()

        if (error != null) {
            callback.onFailure()
            return
        }
        var user: CLUser? = null
        if (value != null) {
            try {
                user = value.toObject(CLUser::class.java)
            } catch (e: Exception) {
            }
        }
        (callback as CustomListFirestoreHelper.CustomListUserCallback).onSuccess(user)
        // Both the entry under the given tag and the one under "tag_recent" are updated, so both
        // views show the new status.
        if(user != null){
            userDocListener.outer.helper.updateCachedEntry(userDocListener.outer.listId,
                    userDocListener.tag,null, user)
            userDocListener.outer.helper.updateCachedEntry(userDocListener.outer.listId,
                    "tag_recent", null, user)
        }
    }
}
