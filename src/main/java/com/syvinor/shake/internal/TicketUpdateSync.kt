package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import java.util.UUID

/**
 * Either stores and sends a new chat message, or marks a ticket as read both
 * locally and through the API.
 */
class TicketUpdateSync(
    private val messageType: Int,
    private val repository: TicketRepositoryImpl,
    private val sessionId: String,
    private val payload: Any,
    private val textMessage: String = "",
) {
    suspend operator fun invoke() {
        if (messageType == TYPE_CHAT_MESSAGE) {
            syncChatMessage()
        } else {
            syncTicketRead()
        }
    }

    private suspend fun syncChatMessage() {
        try {
            val participants = repository.database.getParticipants()
            // Messages sent from this device are attributed to the participant whose role is
            // MOBILE_SDK; with none stored, the author id is empty.
            val sdkParticipant = participants.find { it.role == "MOBILE_SDK" }
            val authorId = sdkParticipant?.id ?: ""

            // The random id is stored locally and passed to the post call, so the sent message can
            // be matched to its local row.
            val messageUid = UUID.randomUUID().toString()
            val timestamp = DateUtils.currentTimestamp()
            val dbMessage =
                DbChatMessage(
                    messageUid,
                    textMessage,
                    0,
                    0,
                    1,
                    sessionId,
                    timestamp,
                    authorId,
                )
            // The message is stored and inserted before it is posted, so it shows up even if
            // posting fails; failures are swallowed.
            repository.storeChatMessage(dbMessage)
            repository.database.insertChatMessage(dbMessage)

            repository.markSessionRead(sessionId)

            // The payload must be a String in chat mode, or the cast throws and the post is
            // skipped silently.
            repository.postChatMessage(payload as String, messageUid)
        } catch (e: Exception) {
        }
    }

    private suspend fun syncTicketRead() {
        // In read mode the payload must be a DbTicket; this cast sits outside any try, so a wrong
        // type propagates to the caller.
        val ticket = payload as DbTicket
        val ticketId = ticket.id ?: ""
        val ticketType = ticket.type ?: ""

        val markedInApi = try {
            // The ticket is flagged pending before the API call, so an interrupted call leaves it
            // unread rather than read.
            repository.database.setTicketPendingRead(ticketId)
            repository.api.markTicketsRead(
                sessionId,
                ReadTicketRequest(ticketId, ticketType)
            )
            true
        } catch (e: Exception) {
            false
        }
        if (markedInApi) {
            try {
                repository.database.setTicketRead(ticketId, true)
            } catch (e: Exception) {
                // If storing the read flag fails, a second write tries to leave it unread.
                repository.database.setTicketRead(ticketId, false)
            }
        } else {
            repository.database.setTicketRead(ticketId, false)
        }
    }

    private companion object {
        const val TYPE_CHAT_MESSAGE = 0
    }
}
