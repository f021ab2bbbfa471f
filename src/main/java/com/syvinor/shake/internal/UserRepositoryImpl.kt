package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal class UserRepositoryImpl(
    private val db: ShakeDao,
    private val api: ShakeApiService,
    private val mapper: UserMapper,
    private val shakePrefs: ShakePrefs
) : UserRepository {

    override fun getUser(): User? {
        return db.getUser()?.let(mapper::toUser)
    }

    // deletes user and unregisters from backend
    override suspend fun syncUser() {
        // The local user is cleared first, so it is gone even when the unregister call fails or
        // throws.
        db.clearUser()
        try {
            val token = shakePrefs.getTokenPreference().get()
            if (!token.isNullOrBlank()) {
                // Skips the backend call when no token is stored, since there is nothing to
                // unregister.
                api.unregisterUser(token)
            }
        } catch (e: Exception) { }
    }

    /**
     * Read the current user from the local database.
     *
     * @return The current user, or null if there is none.
     */
    override suspend fun fetchUser(): User? {
        val user = db.getUser() ?: run {
            return null
        }
        return mapper.toUser(user)
    }

    /**
     * Try to update the user on the server.
     * On a 403 response the user is only marked as synced.
     */
    override suspend fun updateUser() {
        // Throws when no local user exists, and also when that user has no userId, so it must only
        // run after registration.
        val user = db.getUser()!!
        val token = shakePrefs.getTokenPreference().get()
        val body = UpdateUserRequest(user.endUserId, user.metadata, token)
        val response = api.updateUser(user.userId!!, body)
        if (response.isSuccessful && response.body() != null) {
            user.apply {
                userId = response.body()?.id
                // A missing endUserId or metadata in the response overwrites the local values with
                // empty ones.
                endUserId = response.body()?.endUserId ?: ""
                metadata = response.body()?.metadata ?: hashMapOf()
                synced = true
            }
            db.insertUser(user)
        } else if (response.code() == 403) {
            DebugModeLogger.log("Cannot update user, username already exists. Marking user as synced...")
            user.apply {
                synced = true
            }
            db.insertUser(user)
        }
    }

    override fun observeUser(): Flow<User?> = db.observeChats()
        .map { it?.let(mapper::toUser) }
        .flowOn(Dispatchers.IO)

    override suspend fun setEndUserId(endUserId: String) {
        val user = db.getUser()!!
        user.endUserId = endUserId
        // Clearing synced flags the user for a later update to the server.
        user.synced = false
        db.insertUser(user)
    }

    /**
     * Create the user in the local database
     */
    override suspend fun createUser(endUserId: String?) {
        // create user with endUserId
        val user = DbUser().apply {
            this.endUserId = endUserId ?: ""
            synced = false
        }
        db.insertUser(user)
    }

    override suspend fun hasUserId(): Boolean {
        val user = db.getUser()
        // True only when a stored user has a non-empty userId returned by the server.
        return user?.userId.isNullOrEmpty().not()
    }

    /**
     * The SDK's own user, stored without an id from the host.
     */
    override suspend fun isDefaultUserAsync(): Boolean = db.getUser()?.endUserId.isNullOrBlank()

    override suspend fun setMetadata(metadata: Map<String, String>) {
        val user = db.getUser()!!
        user.metadata = metadata
        user.synced = false
        db.insertUser(user)
    }

    override suspend fun setSynced(synced: Boolean) {
        val user = db.getUser()!!
        user.synced = synced
        db.insertUser(user)
    }

    /**
     * Register the user on the backend and store the returned values
     * in the local database.
     */
    override suspend fun registerUser() {
        val user = db.getUser()!!
        val token = shakePrefs.getTokenPreference().get()
        val request = RegisterUserRequest(user.endUserId, user.metadata, token)
        // Exceptions from the request propagate, and the local user stays unchanged and unsynced.
        val response = api.registerUser(request)

        // set retrieved values
        user.apply {
            userId = response.id
            // A missing endUserId or metadata in the response replaces the local values with empty
            // ones.
            endUserId = response.endUserId ?: ""
            metadata = response.metadata ?: hashMapOf()
            synced = true
        }
        db.insertUser(user)
    }

}

/** Whether the stored user matches the server's copy. */
private var DbUser.synced: Boolean
    get() = isSynced
    set(value) {
        isSynced = value
    }
