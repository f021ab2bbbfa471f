package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

internal class TicketAvailabilityUseCase(
    private val ticketRepository: TicketRepository,
    private val userStorage: UserRepository
) : SuspendUseCase<Unit, Any>() {
    /**
     * Returns null when no user is stored or the user has no ID, so availability is only checked
     * for a registered user.
     */
    suspend fun execute(params: Unit): Any? {
        val user: User? = userStorage.loadUser()

        user?.userId?.let { userId ->
            if (userId.isNotEmpty()) {
                return ticketRepository.checkAvailability()
            }
        }

        return null
    }
}
