package us.brinonex.elsa.firestore

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

import kotlin.jvm.internal.Ref

import us.brinonex.elsa.firestore.model.CLUser

/**
 * One-shot snapshot listener: it removes its own registration on the first event.
 */
class UpdateFlagStatusUserListener(private val ref: Ref.ObjectRef<ListenerRegistration?>,
                                   private val callback: CustomListFirestoreHelper.CustomListUserCallback)
    : EventListener<DocumentSnapshot> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        // The registration is set after addSnapshotListener returns, so on an early first event
        // element may still be null.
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
        // A missing or unmappable document is still reported as success, with a null user.
        callback.onSuccess(user)
    }
}
