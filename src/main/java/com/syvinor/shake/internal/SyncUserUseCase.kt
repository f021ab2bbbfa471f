package com.syvinor.shake.internal

internal class SyncUserUseCase(private val userRepository: UserRepository,
                               private val connectChatUseCase: UseCase<Unit, Unit>?,
                               private val fetchTicketsUseCase: FetchTicketsUseCase
) : SuspendUseCase<SyncUserUseCase.Params?, Unit>() {

    suspend fun execute() = execute(null)

    suspend operator fun invoke() = execute(null)

    suspend fun execute(param: Params?) {
        try {
            Logger.debug("Syncing user...")

            val user = userRepository.getUser()

            if (user == null) {
                Logger.debug("User not existing. Skipping sync.")
                return
            }

            // Handle force sync.
            if (param != null && param.forceSync) {
                // Clears the stored flag as well as the in-memory copy, so a failed sync below
                // leaves the user marked unsynced for a later retry.
                userRepository.updateSyncState(false)
                user.isSynced = false
            }

            if (user.isSynced) {
                Logger.debug("User already synced. Skipping sync.")
                return
            }

            if (userRepository.isRegistered()) {
                userRepository.updateUser()

                Logger.debug("User updated.")
            } else {
                // Only a fresh registration connects the chat socket and fetches tickets; an
                // update of an already registered user does neither.
                userRepository.registerUser()

                Logger.debug("User registered.")

                connectChatUseCase?.execute(Unit)
                fetchTicketsUseCase.execute()
            }

        } catch (exception: Exception) {
            Logger.debug("Failed to sync user. ${exception.message}")
        }
    }

    data class Params(val forceSync: Boolean)
}
