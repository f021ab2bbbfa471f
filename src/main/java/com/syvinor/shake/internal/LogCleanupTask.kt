package com.syvinor.shake.internal

internal class LogCleanupTask(
    private val owner: UserUseCaseExecutor,
    private val request: UpdateUserIdUseCase.Params
) {
    suspend fun run() {
        // Forwards the request to the update-user-id use case.
        owner.updateUserIdUseCase.execute(request)
    }
}
