package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

internal class TicketMessageHandler(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
) : BaseChatHandler<TicketMessageHandler.TicketMessageParams?>() {

    data class TicketMessageParams(val messageId: String)

    override suspend fun processMessage(params: TicketMessageParams?) {
        /**
         * A missing messageId becomes "", which is still passed to the repository.
         */
        val messageId = params?.messageId ?: ""
        val userId = userRepository.getUser()?.userId
        /**
         * Without a signed-in user id nothing is marked as read.
         */
        if (userId.isNullOrEmpty()) {
            return
        }

        ticketRepository.markMessageRead(userId, messageId)
    }
}
