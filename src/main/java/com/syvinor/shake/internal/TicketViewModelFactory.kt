package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a TicketChatViewModel with the ticket id and its nullable dependencies, passed on in
 * declaration order.
 */
internal class TicketViewModelFactory(
    private val application: Application,
    private val ticketId: String,
    private val ticketRepository: SdkMessageHandler?,
    private val ticketDataSource: ChatMessageMapper?,
    private val attachmentRepository: TicketRepository?,
    private val deviceInfoProvider: GetTicketUseCase?,
    private val logRepository: TicketAvailabilityUseCase?,
    private val settingsProvider: ViewModelDependencyB?,
    private val fileManager: TicketNotificationCanceler?,
    private val ticketUseCase: SendTicketMessageUseCase?,
    private val userStore: SendTicketMessageUseCase?,
    private val analyticsTracker: SyncTicketUseCase?,
    private val networkMonitor: FetchTicketsUseCase?
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked, but it runs only after isAssignableFrom confirms that T accepts a
     * TicketChatViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TicketChatViewModel::class.java)) {
            // The arguments must keep the order of the constructor parameters, because several of
            // them may be null and the property names differ from their types.
            return TicketChatViewModel(
                    application,
                    ticketId,
                    ticketRepository,
                    ticketDataSource,
                    attachmentRepository,
                    deviceInfoProvider,
                    logRepository,
                    settingsProvider,
                    fileManager,
                    ticketUseCase,
                    userStore,
                    analyticsTracker,
                    networkMonitor
            ) as T
        }
        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
