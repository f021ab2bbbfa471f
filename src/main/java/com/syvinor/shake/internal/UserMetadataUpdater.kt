package com.syvinor.shake.internal

internal class UserMetadataUpdater(
    private val userRepository: UserRepository,
    private val syncUserUseCase: SyncUserUseCase
) : SuspendUseCase<UserMetadataUpdater.Params?, Unit>() {

    /** The cache cleanup's request, in this use case's params. */
    suspend fun execute(p: UserMetadataParams?) = execute(p?.let { Params(it.metadata) })

    /**
     * A null parameter or null metadata is logged and ignored, and any exception is logged rather
     * than thrown to the caller.
     */
    suspend fun execute(p: Params?) {
        try {
            val metadata = p?.metadata

            Logger.log("Updating user metadata...")

            if (metadata == null) {
                Logger.d("Cannot update user. Metadata not provided.")
                return
            }
            // Metadata whose JSON form is larger than 50 * 1024 = 51200 is rejected before
            // anything is stored.
            if (ContentUtils.jsonSize(metadata) > 50 * 1024L) {
                Logger.d("Cannot update user. Max metadata size is ${50 * 1024}")
                return
            }

            val user = userRepository.getUser()
            if (user == null) {
                Logger.d("Cannot update user. User not registered.")
                return
            }

            // The metadata is stored locally first and then synced, so a sync failure still leaves
            // the local copy updated.
            userRepository.updateMetadata(metadata)
            syncUserUseCase.execute()
        } catch (ex: Exception) {
            Logger.log("Failed to update user metadata. ${ex.message}")
        }
    }

    data class Params(val metadata: Map<String, String>)

    /** The metadata a cache cleanup asks to store for the user. */
    data class UserMetadataParams(val metadata: Map<String, String>)
}
