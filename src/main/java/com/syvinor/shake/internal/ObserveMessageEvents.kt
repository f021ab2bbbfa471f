package com.syvinor.shake.internal

/**
 * Collects the flow returned by the view model's message events use case, if there
 * is one, and forwards each value to the view model.
 */
class ObserveMessageEvents(
    private val presenter: TicketChatViewModel,
) {
    suspend operator fun invoke() {
        val params = MessageEventsUseCase.Params(presenter.ticketId)
        val messageEvents =
            presenter.messageEventsUseCase ?: return
        val eventsPublisher =
            messageEvents(params) ?: return
        // Method 3 tells the shared collector to forward each value as a message event.
        eventsPublisher.collect(TicketFlowCollector(presenter, method = 3))
    }
}
