package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference

class AddUserToFirestoreListener(private val userId: String) : OnCompleteListener<DocumentSnapshot> {

    override fun onComplete(userDocTask: Task<DocumentSnapshot>) {
        val userProp = HashMap<String, Any>()
        userProp[USER_ID] = userId

        val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
        val userName = preference?.userProfile?.username ?: ""
        // User name is written only when known, so an empty profile name never overwrites a stored
        // one.
        if (userName.isNotEmpty()) {
            userProp[USER_NAME] = userName
        }

        // Add user to users table
        val batch = FirestoreUtil.getFirestoreRef().batch()
        // An existing user document is updated in place; otherwise, including when the read fails,
        // it is created with a merge so other fields survive.
        if (userDocTask.isSuccessful && userDocTask.result.exists()) {
            val cld = userDocTask.result.reference
            batch.update(cld, userProp)
        } else {
            batch.set(FirestoreUtil.getUsersRef().document(userId), userProp, SetOptions.merge())
        }
        // Commit result is not observed; a failed write is not reported.
        batch.commit()
    }

    companion object {
        const val USER_ID = "user_id"
        private const val USER_NAME = "user_name"
    }
}
