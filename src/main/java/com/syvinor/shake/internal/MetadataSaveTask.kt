package com.syvinor.shake.internal

internal class MetadataSaveTask(
    private val owner: UserUseCaseExecutor,
    private val request: RegisterUserUseCase.Params
) {
    suspend fun run() {
        // Hands the registration request to the executor's register-user use case.
        owner.registerUserUseCase.invoke(request)
    }
}
