package com.syvinor.shake.internal

/**
 * Collects the flow returned by the view model's ticket events use case, if there
 * is one, and forwards each value to the view model.
 */
class ObserveTicketEvents(
    private val presenter: TicketChatViewModel,
) {
    suspend operator fun invoke() {
        val params = GetTicketEventsUseCase.Params(presenter.ticketId)
        val getTicketEvents =
            presenter.ticketEventsUseCase ?: return
        val eventsPublisher =
            getTicketEvents(params) ?: return
        // Method 2 tells the shared collector to forward each value as a ticket event.
        eventsPublisher.collect(TicketFlowCollector(presenter, method = 2))
    }
}
