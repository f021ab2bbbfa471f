package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

/**
 * The parameters are ignored; the repository is always asked for the current user.
 */
internal class GetUserUseCase(private val userRepository: UserRepository) : SuspendUseCase<User?, UserMetadataUpdater.UserMetadataParams?>() {
    suspend fun execute(parameters: UserMetadataUpdater.UserMetadataParams? = null): User? {
        return userRepository.getUser()
    }
}
