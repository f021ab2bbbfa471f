/*
 * Maps tickets to list rows in the same order; a null title or time frame becomes an empty string,
 * and no ticket id is carried over.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

internal class TicketListItemMapper {
    fun mapTickets(tickets: List<Ticket>): List<TicketListItem> {
        return tickets.map { t ->
            TicketListItem(
                title = t.title ?: "",
                timeFrame = t.timeFrame ?: "",
                screenshotUrl = t.screenshot,
            )
        }
    }
}
