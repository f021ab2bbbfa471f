/*
 * Declares the app-user operations. Many default methods are other names that forward to one
 * abstract method with the same arguments. For example, isRegistered and isIdentifiedAsync both
 * return hasUserId, and updateMetadata calls setMetadata. Implementers write the abstract methods
 * only. getUser and observeUser are not suspending, so they can be called outside a coroutine.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow

/**
 * The app user known to the SDK, kept in the local database and registered with the server.
 */
internal interface UserRepository {
    fun getUser(): User?

    fun getCurrentUser(): User? = getUser()

    /**
     * Like getCurrentUser and loadUser, this gives exactly what getUser gives.
     */
    fun currentUser(): User? = getUser()

    fun loadUser(): User? = getUser()

    suspend fun syncUser()

    /** Clears the stored user and unregisters it from the server, as syncUser does. */
    suspend fun clearUserData() = syncUser()

    suspend fun fetchUser(): User?

    suspend fun updateUser()

    fun observeUser(): Flow<User?>

    suspend fun setEndUserId(endUserId: String)

    suspend fun createUser(endUserId: String?)

    /**
     * Passes the same id, null included, straight to createUser.
     */
    suspend fun updateUserId(endUserId: String?) = createUser(endUserId)

    suspend fun hasUserId(): Boolean

    suspend fun isRegistered(): Boolean = hasUserId()

    suspend fun isIdentifiedAsync(): Boolean = hasUserId()

    suspend fun isDefaultUserAsync(): Boolean

    suspend fun setMetadata(metadata: Map<String, String>)

    suspend fun updateMetadata(metadata: Map<String, String>) = setMetadata(metadata)

    suspend fun setSynced(synced: Boolean)

    suspend fun updateSyncState(synced: Boolean) = setSynced(synced)

    suspend fun registerUser()
}
