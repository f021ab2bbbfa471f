package com.syvinor.shake.internal

import kotlinx.coroutines.launch

internal class SetFirebaseTokenUseCase(
    private val shakePrefs: ShakePrefs,
    private val syncUserUseCase: SyncUserUseCase,
) : UseCase<SetFirebaseTokenUseCase.Params, Unit>() {

    data class Params(val token: String?)

    /**
     * Returns once the coroutine is launched, so the sync may still be running when the caller
     * continues.
     */
    override fun execute(params: Params) {
        Logger.log("Setting Firebase token.")

        scope.launch {
            // A null token is passed through as it is.
            val syncUserParams = SyncUserUseCase.SyncUserParams(firebaseToken = params.token)
            syncUserUseCase.execute(syncUserParams)
        }
    }
}
