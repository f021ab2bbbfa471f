package com.syvinor.shake.internal

/**
 * Takes no input and returns the repository's fetchUser result unchanged.
 */
internal class FetchUserUseCase(private val userRepository: UserRepository) :
    BaseUseCase<Unit, n8.e_2>() {

    override fun execute(params: Unit): n8.e_2 {
        return userRepository.fetchUser()
    }
}
