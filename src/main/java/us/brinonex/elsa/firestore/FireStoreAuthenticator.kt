package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.receive.FirebaseToken
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.FireStoreData
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.utils.DateUtils

class FireStoreAuthenticator {

    companion object {
        const val USER_ID = "user_id"
        const val USER_NAME = "user_name"
    }

    interface AuthListener {
        fun onFailure()
        fun onSuccess(userId: String?)
    }

    var userId: String

    /**
     * An empty stored id means not yet signed in; a stored id triggers a token refresh on
     * construction.
     */
    init {
        val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
        userId = preference?.firestoreData?.fsUserId ?: ""

        if (userId.isNotEmpty()) {
            refreshToken(userId)
        }
    }

    fun addUserToFirestore(userId: String) {
        val prefUserRef = FirestoreUtil.getUsersDocRef(userId)
        prefUserRef.get().addOnCompleteListener(AddUserToFirestoreListener(userId))
    }

    /**
     * Only runs when no Firestore user id is known; an empty or missing server token ends silently
     * without calling either listener method.
     */
    fun authenticate(authListener: AuthListener?) {
        // If already authenticated, nothing to do.
        if (userId.isNotEmpty()) {
            return
        }

        UserServerClientConfig.getUserServerInterface()
                .firebaseToken
                .enqueue(object : CustomCallback<FirebaseToken>() {
                    override fun failure(call: Call<FirebaseToken>?, t: Throwable?) {
                        authListener?.onFailure()
                    }

                    override fun response(call: Call<FirebaseToken>?, response: Response<FirebaseToken>?) {
                        if (response?.isSuccessful == true) {
                            val firebaseToken = response.body()?.token ?: ""
                            if (firebaseToken.isNotEmpty()) {
                                // Signout before signin
                                FirebaseAuth.getInstance().signOut()
                                FirebaseAuth.getInstance().signInWithCustomToken(firebaseToken)
                                        .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                                            override fun onComplete(task: Task<AuthResult>) {
                                                if (task.isSuccessful) {
                                                    val authResult: AuthResult = task.result
                                                    // A sign-in result without a user yields an empty
                                                    // id, which is still passed to onSuccess and stored
                                                    // in preferences.
                                                    val userId = authResult.user?.uid ?: ""

                                                    // Authentication success callback
                                                    authListener?.onSuccess(userId)

                                                    addUserToFirestore(userId)

                                                    // Update value in preference
                                                    val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
                                                    // Saved without an ID token; TokenRefreshListener
                                                    // stores the token once refreshToken completes.
                                                    prefs?.firestoreData = FireStoreData(userId)

                                                    // Add Firestore user id to the analytics user properties
                                                    if (userId.isNotEmpty()) {
                                                        val analytics: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                                                        analytics?.setUserProperty("Firestore User ID", userId)
                                                    }

                                                    // Refresh the ID token of the signed in user.
                                                    refreshToken(userId)
                                                } else {
                                                    authListener?.onFailure()
                                                }
                                            }
                                        })
                            }
                        }
                    }
                })

    }

    /**
     * Does nothing when no Firebase user is signed in, so the callback is then never invoked.
     */
    fun refreshToken(userId: String, callback: SuccessFailureCallback? = null) {
        val mAuth = FirebaseAuth.getInstance()
        val currentUser = mAuth.currentUser

        if (currentUser != null) {
            // Forces a server refresh instead of returning a cached token.
            currentUser.getIdToken(true).addOnCompleteListener(TokenRefreshListener(userId, callback))

            val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
            val userProfile = prefs?.userProfile
            val fTUED0D7Status = prefs?.getFTUED0Status()

            // Missing metadata gives 0, which leaves the stored creation timestamps looking unset
            // so a later call retries.
            val userCreationTimeStamp = currentUser.metadata?.creationTimestamp ?: 0L

            // Add user creation time stamp in user profile
            if (userProfile != null && userProfile.userCreationTimeStamp <= 0) {
                userProfile.userCreationTimeStamp = userCreationTimeStamp
                prefs?.updateUserProfile(userProfile)
            }

            // Add user creation time stamp in D0D7 status
            if (fTUED0D7Status != null && fTUED0D7Status.userCreationTimestamp <= 0) {
                fTUED0D7Status.userCreationTimestamp = userCreationTimeStamp
                // A zero day count is derived from account age and stored one-based, e.g. created
                // 3 days ago gives dayCount 4; users no more than 8 days old get the new-user
                // flag.
                val daysPassed = if (fTUED0D7Status.dayCount == 0) {
                    val daysPassed = DateUtils.getDaysPassed(userCreationTimeStamp, System.currentTimeMillis())
                    if (daysPassed <= 8) {
                        fTUED0D7Status.isD0D7EnabledNewUser = true
                    }
                    daysPassed + 1
                } else {
                    fTUED0D7Status.dayCount
                }
                fTUED0D7Status.dayCount = daysPassed
                prefs?.setFTUED0Status(fTUED0D7Status)
            }
        }
    }
}
