package com.syvinor.shake.internal

/**
 * Collects the flow returned by the view model's ticket use case, if there is one,
 * and forwards each value to the view model.
 */
class ObserveChatEvents(
    private val presenter: TicketChatViewModel,
) {
    suspend operator fun invoke() {
        val params = GetTicketUseCase.Params(presenter.ticketId)
        val eventsUseCase =
            presenter.getTicketUseCase ?: return
        val eventsPublisher =
            eventsUseCase(params) ?: return
        // Method 0 tells the shared collector to forward each value as a ticket update.
        eventsPublisher.collect(TicketFlowCollector(presenter, method = 0))
    }
}
