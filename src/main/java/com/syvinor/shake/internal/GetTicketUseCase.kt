package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

internal class GetTicketUseCase  constructor(
     private val ticketRepository: TicketRepository,
     private val userRepository: UserRepository) : SuspendUseCase<GetTicketUseCase.Params, Ticket?>() {

    data class Params(
        val ticketId: String
    )

    suspend fun execute(params: Params?): Ticket? {
        /**
         * A missing params object turns into an empty ticket id that is still passed to the
         * repository.
         */
        val ticketId = params?.ticketId ?: ""
        val user = userRepository.getUser()

        /**
         * No ticket is fetched while no user id is stored; null and empty ids both count as
         * absent.
         */
        return if (user?.userId.isNullOrEmpty()) {
            null
        } else {
            ticketRepository.getTicket(ticketId)
        }
    }

}
