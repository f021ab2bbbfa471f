package com.syvinor.shake.internal

/**
 * Passes text on to logRepository; does nothing when it is null.
 */
internal suspend fun TicketChatViewModel.emitValue(text: String) {
    val api = logRepository ?: return
    api.execute(
        TicketMessageHandler.TicketMessageParams(text)
    )
}
