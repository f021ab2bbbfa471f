package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot

import java.util.HashMap

import us.brinonex.elsa.firestore.model.CLUser
import us.brinonex.elsa.screens.home.custom.list.model.CLUserCustom

/**
 * Fills in the CLUser of the CLUserCustom whose user id is mapped to this reference.
 */
internal class CustomUserUpdateListener(private val customsByUserId: HashMap<String, CLUserCustom>,
                                        private val userIdByRef: HashMap<DocumentReference, String>,
                                        private val reference : DocumentReference) : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        // A missing document or failed read leaves the entry unchanged.
        if(task.isSuccessful && task.result.exists()){
            var user : CLUser? = null
            try{
                user = task.result!!.toObject(CLUser::class.java)
            }catch (e : Exception){

            }
            if(user != null){
                val postUserId = userIdByRef[reference]
                // If the reference has no user id or no entry, nothing is updated.
                val customObj = customsByUserId[postUserId]
                customObj?.clUser = user
            }
        }
    }
}
