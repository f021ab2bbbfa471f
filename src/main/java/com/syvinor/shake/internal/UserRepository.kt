package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow

/**
 * The app user known to the SDK, kept in the local database and registered with the server.
 */
internal interface UserRepository {
    fun getUser(): User?

    fun getCurrentUser(): User? = getUser()

    fun currentUser(): User? = getUser()

    fun loadUser(): User? = getUser()

    suspend fun clearUserData()

    suspend fun fetchUser(): User?

    suspend fun updateUser()

    fun observeUser(): Flow<User?>

    suspend fun setEndUserId(endUserId: String)

    suspend fun updateUserId(endUserId: String?)

    suspend fun isRegistered(): Boolean

    suspend fun isIdentifiedAsync(): Boolean = isRegistered()

    suspend fun isDefaultUserAsync(): Boolean

    suspend fun updateMetadata(metadata: Map<String, String>)

    suspend fun updateSyncState(synced: Boolean)

    suspend fun registerUser()
}
