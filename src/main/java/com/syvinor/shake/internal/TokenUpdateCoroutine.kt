package com.syvinor.shake.internal

internal class TokenUpdateCoroutine internal constructor(private val kind: SetFirebaseTokenUseCase.Params?, private val owner: SetFirebaseTokenUseCase,) {


    internal suspend fun run() {
        // A null params and a null stored token count as equal, so that case is skipped too.
        if (kind?.token == owner.shakePrefs.userPrefs.firebaseToken) {
            Logger.info("Firebase token already exists. Skip update.")
            return
        }

        // set new token
        owner.shakePrefs.userPrefs.firebaseToken = kind?.token
        // The stored token is written before syncing so the sync reads the new value.
        owner.syncUserUseCase.execute(SyncUserUseCase.SessionRequest(true))
    }

}
