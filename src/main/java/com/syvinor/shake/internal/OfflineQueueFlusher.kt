package com.syvinor.shake.internal

internal class OfflineQueueFlusher(
    private val mode: Int,
    private val owner: UserUseCaseExecutor
) {
    suspend fun run() {
        when (mode) {
            // Mode 0 syncs the user; any other mode unregisters.
            0 -> owner.syncUserUseCase.execute()
            else -> owner.unregisterUserUseCase.execute()
        }
    }
}
