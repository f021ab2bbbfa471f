package com.syvinor.shake.internal

internal class UnregisterUserUseCase(
    private val userRepository: UserRepository,
    private val ticketRepository: TicketRepository,
    private val shakePrefs: ShakePrefs,
    private val disconnectChatUseCase: UseCase<Unit, Unit>?,
    private val clearChatNotificationsUseCase: ChatNotificationCanceler
) : SuspendUseCase<Unit, Unit>() {

    suspend fun execute() = execute(Unit)

    suspend operator fun invoke() = execute(Unit)

    /**
     * Every exception is logged and swallowed, so callers are never told that unregistering failed
     * partway.
     */
    suspend fun execute(param: Unit) {
        try {
            DebugModeLogger.info("Unregistering user...")

            val currentUser = userRepository.getCurrentUser()
            if (currentUser == null) {
                DebugModeLogger.info("User not existing. Skipping unregister.")
                return
            }

            // Chat is disconnected before the user data is cleared, and the fresh fetches below
            // run after the clear.
            disconnectChatUseCase?.execute(Unit)

            userRepository.clearUserData()
            ticketRepository.fetchPermissions()
            ticketRepository.fetchAppInfo()
            ticketRepository.fetchUser()

            // Settings and chat notifications are cleared only if every earlier step succeeded; an
            // exception skips them.
            shakePrefs.settingsStore().clear()

            clearChatNotificationsUseCase.execute()

            DebugModeLogger.info("User unregistered.")

        } catch (exc: Exception) {
            DebugModeLogger.error("Failed to unregister user.", exc)
        }
    }

}
