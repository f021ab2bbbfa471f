/*
 * Hands a message to the ticket repository; with null params, or before the SDK has built its
 * repository, the call returns without doing anything.
 */
package com.syvinor.shake.internal

/**
 * Posts the user's chat message to a ticket, through the repository of the running SDK.
 */
internal class SendTicketMessageUseCase : SuspendUseCase<SendTicketMessageUseCase.Params, Unit>() {

    data class Params(val ticketId: String, val message: String)

    suspend fun execute(params: Params?) {
        if (params == null) return
        ServiceLocator.getTicketRepository()?.postChatMessage(params.ticketId, params.message)
    }
}
