package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

/**
 * Takes no input and returns the repository's fetchUser result unchanged.
 */
internal class FetchUserUseCase(private val userRepository: UserRepository) :
    SuspendUseCase<Unit, User?>() {

    suspend fun execute(params: Unit?): User? {
        return userRepository.fetchUser()
    }
}
