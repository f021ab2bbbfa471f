package com.syvinor.shake.internal

import com.syvinor.shake.chat.ChatNotification
import kotlinx.coroutines.launch

/**
 * Pulls tickets for the current user and shows them as local chat notifications unless a push
 * token is stored.
 */
internal class FetchTicketsUseCase(
    private val shakePrefs: ShakePrefs,
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
    private val showChatNotificationUseCase: ChatNotificationPresenter,
) : UseCase<Unit, Unit>() {
    /** Fetches the user's tickets, as execute does; the params are not read. */
    fun fetchTicketsForUser(params: Unit?) = execute(Unit)

    override fun execute(params: Unit) {
        scope.launch {
            syncUserTickets()
        }
    }

    suspend fun syncUserTickets() {
        val user = userRepository.getCurrentUser()
        val userId = user?.userId
        // Without a non-empty user id there is nothing to sync, so no request is made and no
        // notification is shown.
        if (userId.isNullOrEmpty()) {
            return
        }

        val lastSync = shakePrefs.ticketSync.lastSync
        // The next sync starts from the time this request was made, so a reply that arrives while
        // it runs is fetched next time.
        val modifiedTickets = ticketRepository.fetchConfig()
        val tickets = ticketRepository.uploadChunk(userId, lastSync)
        shakePrefs.ticketSync.lastSync = modifiedTickets

        showChatNotifications(userId, tickets)
    }

    private suspend fun showChatNotifications(
        userId: String,
        notifications: List<ChatNotification>
    ) {
        if (notifications.isEmpty()) return
        val pushToken = shakePrefs.pushSettings.token
        // Any non-empty stored push token suppresses every local notification.
        if (!pushToken.isNullOrEmpty()) {
            Logger.log("Push notifications are enabled. Skipping default chat notifications.")
        } else {
            notifications.forEach {
                // Each notification is stamped with the user it was fetched for before it is
                // shown.
                it.userId = userId

                showChatNotificationUseCase.showChatNotification(
                    ChatNotificationPresenter.Params(it)
                )
            }
        }
    }
}
