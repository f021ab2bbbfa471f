package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

internal class TicketMapper3 {
    fun mapTickets(tickets: List<Ticket>): List<TicketComponent> {
        return tickets.map { t ->
            TicketComponent(
                title = t.title ?: "",
                timeFrame = t.timeFrame ?: "",
                screenshotUrl = t.screenshot,
            )
        }
    }
}
