/*
 * Lists the ticket and chat operations the SDK uses. Suspend functions do one-shot work. The
 * Call-returning upload and send methods hand back a Retrofit Call that the caller still has to
 * execute or enqueue. Flow-returning methods give streams of tickets and messages. The default
 * methods are other names that forward to an abstract method with the same or fewer arguments, so
 * an implementation writes each operation once. syncTicket drops its userId.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File

/**
 * Tickets and their chat: kept in the local database and synced with the server.
 */
internal interface TicketRepository {
    suspend fun fetchTickets(userId: String, since: Long?): List<ChatNotification>

    /** The user's tickets changed since the given time, as fetchTickets gets them. */
    suspend fun uploadChunk(userId: String, since: Long?): List<ChatNotification> = fetchTickets(userId, since)

    suspend fun fetchConfig(): Long

    suspend fun fetchAppInfo()

    suspend fun fetchPermissions()

    suspend fun fetchChatMessages(ticketId: String)

    /** The ticket chat's sync; the messages are fetched for the stored user. */
    suspend fun syncTicket(userId: String, ticketId: String) = fetchChatMessages(ticketId)

    suspend fun fetchUser()

    suspend fun hasTickets(): Boolean

    /**
     * Forwards to hasTickets, so both give the same answer.
     */
    suspend fun checkAvailability(): Boolean = hasTickets()

    /**
     * Nothing is sent until the caller runs the Call, and a Retrofit Call can be run only once.
     */
    fun uploadScreenshot(crashFile: File): Call<ResponseBody>

    fun uploadFile(file: File): Call<RemoteUrl>

    /**
     * The result is nullable, so a caller has to handle null before executing it.
     */
    fun sendReport(shakeReport: ShakeReport): Call<*>?

    suspend fun sendReportPart(reportNumber: String, chatMessageId: String, filePath: String)

    fun getReportStatus(ticketId: String): Flow<Ticket>

    fun getChatChannel(ticketId: String): Flow<List<ChatMessage>>

    fun getChatStream(): Flow<List<Ticket>>

    suspend fun sendEvent(event: String, ticketId: String)

    suspend fun postChatMessage(ticketId: String, message: String)

    fun getChatMessagesStream(): Flow<List<ChatMessage>>

    fun getChatParticipantsStream(): Flow<List<ChatParticipant>>

    /**
     * getTicket forwards here, so implementing this method serves both.
     */
    suspend fun fetchAttachment(id: String): Ticket?

    suspend fun getTicket(id: String): Ticket? = fetchAttachment(id)
}
