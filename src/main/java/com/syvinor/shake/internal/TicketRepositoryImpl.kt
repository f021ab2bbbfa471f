package com.syvinor.shake.internal

import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse
import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket
import com.syvinor.shake.report.ReportType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.RemoteUrl
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File

internal class TicketRepositoryImpl(
    private val db: ShakeDao,
    private val api: ShakeApiService,
    private val mapper: ModelMapper
) : TicketRepository {

    override suspend fun fetchTickets(userId: String, since: Long?): List<ChatNotification> {
        return withContext(Dispatchers.IO) {
            val response = api.fetchTicketSync(userId, since)
            // Participants are stored before the messages, whose senders they name.
            db.insertTickets(mapper.toDbChatParticipants(response.participants ?: emptyList()))
            response.tickets?.forEach { ticket ->
                val ticketId = ticket.id ?: ""
                // Runs before the ticket and its messages are written, so it reads the messages
                // already stored rather than the ones in this response.
                updateLastReadTimestamp(ticketId)
                saveTicket(ticketId, mapper.toDbTicket(ticket))
                ticket.messages?.forEach { msg ->
                    val dbChatMessage = mapper.toDbChatMessage(msg, ticketId)
                    // Must run after saveTicket, because it looks up the ticket this message
                    // belongs to.
                    adjustTimestamp(dbChatMessage)
                    saveChatMessage(ticketId, dbChatMessage)
                }
            }
            // Built from the network response rather than the database, so timestamp adjustments
            // made above do not affect the notifications.
            toChatNotifications(response)
        }
    }

    override suspend fun fetchConfig(): Long = withContext(Dispatchers.IO) {
        System.currentTimeMillis()
    }

    override suspend fun fetchAppInfo() {
        db.clearAll()
    }

    override suspend fun fetchPermissions() {
        db.clearTickets()
    }

    override suspend fun fetchChatMessages(ticketId: String) {
        withContext(Dispatchers.IO) {
            val userId = db.getUser()?.userId ?: return@withContext
            val response = api.fetchTicketSync(userId, null)
            response.tickets?.find { it.id == ticketId }?.messages?.forEach { msg ->
                saveChatMessage(ticketId, mapper.toDbChatMessage(msg, ticketId))
            }
        }
    }

    override suspend fun fetchUser() {
        db.clearChats()
    }

    override suspend fun hasTickets(): Boolean {
        // A null result from the DAO is treated as having no tickets.
        return db.getAllEvents().isNotEmpty()
    }

    override fun uploadScreenshot(crashFile: File): Call<ResponseBody> {
        val crashPartFile = CrashFileParts.createPart(crashFile)
        return api.uploadCrashReportFile(crashPartFile)
    }

    override fun uploadFile(file: File): Call<RemoteUrl> {
        val attachmentPart = CrashFileParts.createPart(file)
        return api.uploadFile(attachmentPart)
    }

    override fun sendReport(shakeReport: ShakeReport): Call<*>? {
        val reportType = shakeReport.reportType
        return when {
            // A missing report type, or one that is neither feedback nor crash, gives null and
            // sends nothing.
            reportType == null -> null
            ReportType.isFeedbackReport(reportType) -> api.sendIssueReport(shakeReport)
            ReportType.isCrashReport(reportType) -> api.sendShakeReport(shakeReport)
            else -> null
        }
    }

    override suspend fun sendReportPart(
        reportNumber: String,
        chatMessageId: String,
        filePath: String
    ) {
        withContext(Dispatchers.IO) {
            val userId = db.getUser()?.userId ?: return@withContext
            val type = db.getTicket(reportNumber)?.type
            val reply = api.replyToTicket(userId, ReplyTicketRequest(reportNumber, type, filePath))
            saveChatMessage(reportNumber, mapper.toDbChatMessage(reply, reportNumber))
        }
    }

    override fun getReportStatus(ticketId: String): Flow<Ticket> {
        return db.observeChat(ticketId).filterNotNull().map {
            val ticket = mapper.toTicket(it)
            // Runs again on every emission of the observed ticket and queries its messages each
            // time.
            val chatMessages = db.getMessages(ticket.id)
            // A ticket counts as read when none of its messages is unread
            ticket.read = !chatMessages.any { msg -> msg.read == 0 }
            ticket
        }.flowOn(Dispatchers.IO)
    }

    override fun getChatChannel(ticketId: String): Flow<List<ChatMessage>> {
        return db.observeTicket(ticketId).map {
            mapper.toChatMessages(it)
        }.flowOn(Dispatchers.IO)
    }

    override fun getChatStream(): Flow<List<Ticket>> {
        return db.observeUnread().map {
            val tickets = mapper.toTickets(it)
            tickets.forEach { ticket ->
                val chatMessages = db.getMessages(ticket.id)
                // A ticket counts as read when none of its messages is unread
                ticket.read = !chatMessages.any { msg -> msg.read == 0 }
            }
            tickets
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun sendEvent(event: String, ticketId: String) {
        withContext(Dispatchers.IO) {
            val userId = db.getUser()?.userId ?: return@withContext
            val type = db.getTicket(ticketId)?.type
            api.markTicketsRead(userId, ReadTicketRequest(ticketId, type))
            db.updateFlag(ticketId, true)
        }
    }

    override suspend fun postChatMessage(ticketId: String, message: String) {
        withContext(Dispatchers.IO) {
            val userId = db.getUser()?.userId ?: return@withContext
            val type = db.getTicket(ticketId)?.type
            val reply = api.replyToTicket(userId, ReplyTicketRequest(ticketId, type, message))
            saveChatMessage(ticketId, mapper.toDbChatMessage(reply, ticketId))
        }
    }

    override fun getChatMessagesStream(): Flow<List<ChatMessage>> {
        return db.observeUser().map {
            mapper.toChatMessages(it)
        }.flowOn(Dispatchers.IO)
    }

    override fun getChatParticipantsStream(): Flow<List<ChatParticipant>> {
        return db.observeTickets().map {
            mapper.toChatParticipants(it)
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun fetchAttachment(id: String): Ticket? {
        val ticket = db.getTicket(id)
        return if (ticket != null) mapper.toTicket(ticket) else null
    }

    // Moves a message's timestamp after its ticket's last activity when it would sort before it
    private fun adjustTimestamp(dbChatMessage: DbChatMessage) {
        try {
            // Any exception here, whether in the lookup or in parsing, leaves the message
            // timestamp as it was, so the message is still saved by the caller.
            val lastActivity = db.getTicket(dbChatMessage.ticketId).lastActivity
            val ticketLastActivity = DateUtils.parseTimestampMillis(lastActivity ?: "")
            val messageTimestamp = DateUtils.parseTimestampMillis(dbChatMessage.timestamp ?: "")

            // A zero from either parse is skipped, so a missing or unparsable value never triggers
            // a shift. Example: last activity 1000 ms and message 900 ms gives a new timestamp of
            // 1001 ms.
            if (ticketLastActivity != 0L && messageTimestamp != 0L && ticketLastActivity > messageTimestamp) {
                dbChatMessage.timestamp = DateUtils.formatTimestamp(ticketLastActivity + 1)
            }
        } catch (e: Exception) {
            return
        }
    }

    private suspend fun saveChatMessage(ticketId: String, dbChatMessage: DbChatMessage) {
        withContext(Dispatchers.IO) {
            db.insertChatMessage(dbChatMessage)
            // Recounts unread messages only after the insert, so the count includes the message
            // just saved.
            db.updateFlag(ticketId, false)
        }
    }

    private suspend fun saveTicket(ticketId: String, dbTicket: DbTicket) {
        withContext(Dispatchers.IO) {
            db.insertAll(listOf(dbTicket))
        }
    }

    private fun updateLastReadTimestamp(ticketId: String) {
        try {
            val chatMessages = db.getMessages(ticketId)
            // Only the first message in the DAO's order is used, and nothing is written when the
            // ticket has no messages.
            val chatMessage = chatMessages.firstOrNull()

            if (chatMessage != null) {
                db.updateAttribute(ticketId, chatMessage.timestamp)
            }
        } catch (e: Exception) {
            // A failure here is swallowed so that one ticket cannot stop the whole fetch.
            return
        }
    }

    private fun toChatNotifications(fetchTicketsResponse: FetchTicketsResponse): List<ChatNotification> {
        val tickets = fetchTicketsResponse.tickets ?: return emptyList()
        return tickets.map { ticket ->
            val ticketId = ticket.id ?: ""
            val toolbarTitle = ticket.title ?: ""
            // Only the first unread message in each ticket becomes a notification, and tickets
            // with no unread message are dropped.
            ticket.messages?.find { !it.isRead }?.let { unreadMessage ->
                ChatNotification(
                    id = ticketId,
                    title = toolbarTitle,
                    message = unreadMessage.message ?: ""
                )
            }
        }.filterNotNull()
    }

}
