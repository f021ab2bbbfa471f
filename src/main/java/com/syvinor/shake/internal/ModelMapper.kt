package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import com.syvinor.shake.internal.data.api.models.ApiChatParticipant
import com.syvinor.shake.internal.data.api.models.ApiTicket
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.Ticket

internal class ModelMapper(
    private val timeCalculator: TimeCalculator
) {

    private fun ApiTicket.resolveLastActivity(): String {
        // Compares ISO-like strings lexically; a message with no created time sorts as the empty
        // string, so it loses to any timestamped message.
        val lastMessage = messages?.maxByOrNull { it.created ?: "" }
        // Falls back to the ticket's own time when there are no messages or the latest has no
        // created value, and to an empty string when both are missing.
        return lastMessage?.created ?: time ?: ""
    }

    private fun ApiTicket.sanitizeScreenshot(): String? {
        // A placeholder screenshot is treated as no screenshot.
        val notAvailableScreenshotIdentifier = "screenshot_not_available"
        // Matches by substring, so any URL containing the placeholder marker is dropped, not only
        // an exact match.
        return if (screenshot?.contains(notAvailableScreenshotIdentifier) == true) {
            null
        } else {
            screenshot
        }
    }

    fun toTicket(dbTicket: DbTicket): Ticket {
        // The relative time frame is computed at mapping time, so it goes stale if the Ticket
        // object is kept and shown later.
        val timeFrame = timeCalculator.calculate(dbTicket.lastActivity).toString()
        return Ticket().apply {
            id = dbTicket.id
            screenshot = dbTicket.screenshot
            this.timeFrame = timeFrame
            timestamp = dbTicket.time
            title = dbTicket.title
            type = dbTicket.type
        }
    }

    fun toTickets(dbTickets: List<DbTicket>): List<Ticket> = dbTickets.map {
        toTicket(it)
    }

    fun toDbTicket(apiTicket: ApiTicket): DbTicket {
        return DbTicket().apply {
            id = apiTicket.id
            screenshot = apiTicket.sanitizeScreenshot()
            time = apiTicket.time
            title = apiTicket.title
            type = apiTicket.type
            lastActivity = apiTicket.resolveLastActivity()
            // Tickets coming from the server are stored as already having their read state synced.
            syncedRead = 1
        }
    }

    fun toDbTickets(apiTickets: List<ApiTicket>): List<DbTicket> = apiTickets.map {
        toDbTicket(it)
    }

    /**
     * Stored integer flags map to true only when they equal 1; any other value reads as false.
     */
    fun toChatMessage(dbTicket: DbChatMessage): ChatMessage {
        return ChatMessage().apply {
            id = dbTicket.id
            body = dbTicket.body
            synced = dbTicket.synced == 1
            failed = dbTicket.failed == 1
            ticketId = dbTicket.ticketId
            timestamp = dbTicket.timestamp
            senderId = dbTicket.senderId
            read = dbTicket.read == 1
        }
    }

    fun toChatMessages(dbChatMessages: List<DbChatMessage>): List<ChatMessage> = dbChatMessages.map {
        toChatMessage(it)
    }

    fun toDbChatMessage(apiChatMessage: ApiChatMessage, ticket: String): DbChatMessage {
        return DbChatMessage().apply {
            id = apiChatMessage.id
            body = apiChatMessage.message
            // Messages taken from the server are stored as synced, so they are never picked up as
            // pending sends.
            synced = 1
            // Boolean compareTo gives 1 for true and 0 for false, matching the integer flags read
            // back in toChatMessage.
            read = apiChatMessage.isRead.compareTo(false)
            ticketId = ticket
            timestamp = apiChatMessage.created
            senderId = apiChatMessage.userId
        }
    }

    fun extractChatMessages(apiTicket: ApiTicket): List<DbChatMessage> {
        val messages = apiTicket.messages ?: emptyList()
        // A ticket without an id links its messages to the empty string rather than being skipped.
        return messages.map { toDbChatMessage(it, apiTicket.id ?: "") }
    }

    fun flattenChatMessages(apiTickets: List<ApiTicket>): List<DbChatMessage> {
        // Flattens every ticket's messages into one list; each message keeps its own ticket id.
        return apiTickets.flatMap { extractChatMessages(it) }
    }

    fun toChatParticipant(dbChatParticipant: DbChatParticipant): ChatParticipant {
        return ChatParticipant().apply {
            this.id = dbChatParticipant.id
            this.name = dbChatParticipant.name
            this.role = dbChatParticipant.role
        }
    }

    fun toChatParticipants(dbChatParticipants: List<DbChatParticipant>): List<ChatParticipant> =
        dbChatParticipants.map {
            toChatParticipant(it)
        }

    fun toDbChatParticipant(apiChatParticipant: ApiChatParticipant): DbChatParticipant {
        return DbChatParticipant().apply {
            id = apiChatParticipant.id
            name = apiChatParticipant.name
            role = apiChatParticipant.role
        }
    }

    fun toDbChatParticipants(apiChatParticipants: List<ApiChatParticipant>): List<DbChatParticipant> =
        apiChatParticipants.map {
            toDbChatParticipant(it)
        }

}
