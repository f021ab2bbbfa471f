package com.syvinor.shake.internal

/**
 * Sends the current chat text to chatId; does nothing when home is null.
 */
internal suspend fun TicketChatViewModel.emitState() {
    val api = home ?: return
    api.execute(
        SendTicketMessageUseCase.Params(chatId, chatText)
    )
}
