package com.syvinor.shake.internal

import kotlinx.coroutines.launch

/**
 * Fetches the remote application configuration.
 */
internal class AppConfigRefreshUseCase(private val appRepository: AppRepository,
                                       private val userUseCaseExecutor: UserUseCaseExecutor) : UseCase<Unit, Unit>() {

    /**
     * The user is synced only after the app config fetch succeeds; a fetch failure skips the sync.
     */
    override fun execute(param: Unit) {
        scope.launch {
            try {
                appRepository.getApp()

                userUseCaseExecutor.syncUser()

            } catch (exception: Exception) {
                Logger.debug("Failed to fetch app config. ${exception.message}")
            }
        }
    }
}
