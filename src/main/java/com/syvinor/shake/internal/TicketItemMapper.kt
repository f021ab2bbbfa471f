package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

/**
 * Maps each Ticket to one TicketItem, keeping the order of the list; every item gets the same
 * onPressed callback.
 */
internal class TicketItemMapper {

    /**
     * Missing ids, titles, types and time frames turn into empty strings, so the items never hold
     * null text.
     */
    fun toTicketItems(tickets: List<Ticket>, onPressed: (TicketItem) -> Unit): List<TicketItem> {
        // The screenshot stays nullable and read is copied as it is; only the text fields get
        // defaults.
        return tickets.map { ticket ->
            TicketItem(
                ticketId = ticket.id ?: "",
                title = ticket.title ?: "",
                subtitle = ticket.type ?: "",
                time = ticket.timeFrame ?: "",
                screenshot = ticket.screenshot,
                read = ticket.read,
                onPressed = onPressed
            )
        }
    }
}
