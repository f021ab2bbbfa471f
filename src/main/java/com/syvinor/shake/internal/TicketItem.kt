package com.syvinor.shake.internal

internal class TicketItem(
    val ticketId: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val screenshot: String?,
    val read: Boolean = true,
    val onPressed: (TicketItem) -> Unit,
    viewType: Int = (title + time).hashCode(),
    tag: String = "",
) : ListItem(viewType, 8, tag)

/** Whether the ticket has no unread message. */
internal val TicketItem.isRead: Boolean
    get() = read
