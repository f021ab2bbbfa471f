package com.syvinor.shake.internal

internal class SyncTicketUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
) : SuspendUseCase<SyncTicketUseCase.Params?, Unit>() {

    internal data class Params(val ticketId: String)

    suspend fun execute(input: Params?) {
        val ticketId = input?.ticketId ?: ""
        val user = userRepository.getUser()
        val userId = user?.userId

        /**
         * Without a user ID nothing is synced; a null input still proceeds, syncing with an empty
         * ticket ID.
         */
        if (userId.isNullOrEmpty()) {
            return
        }
        ticketRepository.syncTicket(userId, ticketId)
    }
}
