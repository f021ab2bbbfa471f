/*
 * runPending starts one ticket fetch at once by calling the use case with Unit.
 */
package com.syvinor.shake.internal

/**
 * The SDK's recurring tickets sync; runPending runs it now, as the network state changes.
 */
internal class PeriodicTask(private val fetchTicketsUseCase: FetchTicketsUseCase) {

    fun runPending() {
        fetchTicketsUseCase.execute(Unit)
    }
}
