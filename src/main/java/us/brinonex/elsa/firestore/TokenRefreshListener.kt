package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.FireStoreData
import us.brinonex.elsa.screens.helper.SuccessFailureCallback

internal class TokenRefreshListener(val userId: String, val callback: SuccessFailureCallback?) : OnCompleteListener<GetTokenResult> {

    /**
     * Preferences are only updated for a successful, non-empty token; otherwise the callback hears
     * of the failure.
     */
    override fun onComplete(token: Task<GetTokenResult>) {
        if (token.isSuccessful) {
            val idToken = token.result.token
            if (!idToken.isNullOrEmpty()) {
                val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
                // Replaces the stored data with both the user id and the fresh ID token.
                preference?.firestoreData = FireStoreData(userId, idToken)
                callback?.onSuccess()
                return
            }
        }
        callback?.onFailure()
    }
}
