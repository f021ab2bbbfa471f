/*
 * Each public method returns at once and launches a coroutine on its IO scope. Every such
 * coroutine takes the same Mutex before it runs its task, so two user tasks never overlap. The
 * task objects receive this executor, which gives them the use cases it holds.
 */
package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs the app-user use cases in the background, one at a time, in the order they were asked for.
 */
internal class UserUseCaseExecutor(
    val registerUserUseCase: RegisterUserUseCase,
    val syncUserUseCase: SyncUserUseCase,
    val unregisterUserUseCase: UnregisterUserUseCase,
    val updateUserMetadataUseCase: UserMetadataUpdater,
) {
    /**
     * SupervisorJob keeps one failed task from cancelling the tasks queued behind it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    fun registerUser(id: String?) {
        scope.launch { mutex.withLock { MetadataSaveTask(this@UserUseCaseExecutor, RegisterUserUseCase.Params(id)).run() } }
    }

    fun updateUserMetadata(metadata: Map<String, String>?) {
        // Null metadata gives a null request, which is passed on to the task as it is.
        val request = metadata?.let { UserMetadataUpdater.UserMetadataParams(it) }
        scope.launch { mutex.withLock { CacheCleanupTask(this@UserUseCaseExecutor, request).run() } }
    }

    fun syncUser() {
        // Sync and unregister use the same task class, with 0 here and 1 in unregisterUser.
        scope.launch { mutex.withLock { OfflineQueueFlusher(0, this@UserUseCaseExecutor).run() } }
    }

    fun unregisterUser() {
        scope.launch { mutex.withLock { OfflineQueueFlusher(1, this@UserUseCaseExecutor).run() } }
    }
}
