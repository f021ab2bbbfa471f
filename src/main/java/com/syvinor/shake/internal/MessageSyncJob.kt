package com.syvinor.shake.internal

/**
 * In [TYPE_CHAT_MESSAGE] mode sends the locally stored message with the given id;
 * otherwise sends the ticket when it has at least one unread message.
 * Failures are ignored.
 */
class MessageSyncJob(
    private val mode: Int,
    private val repository: TicketRepositoryImpl,
    private val ticketId: String,
    private val sessionId: String,
) {
    suspend operator fun invoke() {
        try {
            if (mode == TYPE_CHAT_MESSAGE) {
                // In chat mode the id passed as ticketId is used as a chat message id.
                val dbChatMessage = repository.database.getChatMessage(ticketId)
                repository.pushMessage(sessionId, dbChatMessage)
                return
            }

            val ticket = repository.database.getTicket(ticketId)
            val messages = repository.database.getMessages(ticketId)
            // The ticket is pushed only when at least one message still has read set to 0; an
            // empty list never pushes.
            if (messages.isNotEmpty() && messages.any { it.read == 0 }) {
                repository.pushTicket(sessionId, ticket)
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val TYPE_CHAT_MESSAGE = 0
    }
}
