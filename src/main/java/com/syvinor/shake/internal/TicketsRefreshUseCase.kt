package com.syvinor.shake.internal

import kotlinx.coroutines.launch

/**
 * Refreshes the tickets in the background.
 */
internal class TicketsRefreshUseCase(private val fetchTicketsUseCase: FetchTicketsUseCase,
                                     private val ticketRepository: ShakeApi) : AsyncUseCaseExecutor<Unit>() {

    /**
     * Returns at once; failures inside the coroutine are only logged, never rethrown.
     */
    override fun execute(param: Unit) {
        scope.launch {
            try {
                val tickets = ticketRepository.getTickets()

                fetchTicketsUseCase.execute(tickets)
            } catch (e: Exception) {
                Logger.debug("Failed to refresh tickets. ${e.message}")
            }
        }
    }
}
