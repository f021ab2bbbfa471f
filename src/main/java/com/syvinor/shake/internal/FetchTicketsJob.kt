package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

/**
 * Fetches tickets from the API (passing [since] only when it is positive), stores the
 * tickets, their messages and participants locally and returns the stored result.
 * Any failure yields an empty list.
 */
class FetchTicketsJob(
    private val since: Long,
    private val repository: TicketRepositoryImpl,
    private val token: String,
) {
    suspend operator fun invoke(): List<Ticket> {
        val emptyList = emptyList<Ticket>()
        val apiResponse = try {
            // Passing null instead of zero or a negative value makes the request fetch without a
            // lower time bound.
            repository.api.fetchTicketSync(token, since.takeIf { it > 0 })
        } catch (e: Exception) {
            // A failed request returns before anything is written, so local data stays unchanged.
            return emptyList
        }

        return try {
            val tickets = apiResponse.tickets ?: emptyList()
            val dbTickets = repository.mapper.toDbTickets(tickets)
            val dbMessages = repository.mapper.flattenChatMessages(tickets)
            val participants = apiResponse.participants ?: emptyList()
            val dbParticipants = repository.mapper.toDbChatParticipants(participants)

            // Tickets and participants are inserted before messages, which refer to both through
            // session and author ids.
            repository.database.insertTickets(dbTickets)
            repository.database.insertChatParticipants(dbParticipants)
            repository.database.insertChatMessages(dbMessages)

            repository.storeFetchResult(apiResponse)
        } catch (e: Exception) {
            // Failure while mapping or storing also yields an empty list, even when some inserts
            // already succeeded.
            emptyList
        }
    }
}
