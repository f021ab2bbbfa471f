package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow

/**
 * The app user known to the SDK, kept in the local database and registered with the server.
 */
internal interface UserRepository {
    fun getUser(): User?

    suspend fun syncUser()

    suspend fun fetchUser(): User?

    suspend fun updateUser()

    fun observeUser(): Flow<User?>

    suspend fun setEndUserId(endUserId: String)

    suspend fun createUser(endUserId: String?)

    suspend fun hasUserId(): Boolean

    suspend fun isDefaultUserAsync(): Boolean

    suspend fun setMetadata(metadata: Map<String, String>)

    suspend fun setSynced(synced: Boolean)

    suspend fun registerUser()
}
