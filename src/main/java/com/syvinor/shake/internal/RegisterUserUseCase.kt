package com.syvinor.shake.internal

internal class RegisterUserUseCase constructor(
    private val userRepository: UserRepository,
    private val unregisterUserUseCase: UnregisterUserUseCase,
    private val syncUserUseCase: SyncUserUseCase
    ) : SuspendUseCase<RegisterUserUseCase.Params, Unit>() {

    data class Params(
        val id: String?
    )

    suspend fun invoke(params: Params?) {
        try {
            // Ids must be non-empty and at most 256 characters; otherwise registration only logs
            // and returns.
            val id: String? = params?.id
            DebugModeLogger.info("Registering user...")

            if (id == null || id.isEmpty()) {
                DebugModeLogger.error("Cannot register user. Id not provided")
                return
            }
            if (id.length > 256) {
                DebugModeLogger.error("Cannot register user. Max id length is 256")
                return
            }

            val user = userRepository.getUser()
            if (user != null) {
                // Registering the same id again is a no-op, so repeated calls do not unregister
                // and sync.
                if (user.endUserId == id) {
                    DebugModeLogger.info("User already registered. Skipping registration.")
                    return
                }
                DebugModeLogger.info("User already registered.")
                // A different id replaces the current user, who is unregistered before the new id
                // is stored.
                unregisterUserUseCase()
            }
            userRepository.updateUserId(id)

            syncUserUseCase()
        } catch (e: Exception) {
            DebugModeLogger.info("Failed to register user. " + e.message)
        }
    }
}
