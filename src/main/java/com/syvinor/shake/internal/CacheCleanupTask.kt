package com.syvinor.shake.internal

internal class CacheCleanupTask(
    private val owner: UserUseCaseExecutor,
    private val request: UserMetadataUpdater.UserMetadataParams?
) {
    suspend fun run() {
        // Forwards the request to the update-user-metadata use case.
        owner.updateUserMetadataUseCase.execute(request)
    }
}
