/*
 * Its list id is the hash code of the title joined to the time frame. Two reports with the same
 * title and time therefore share an id, and so do "Bug5" + "m" and "Bug" + "5m", because both join
 * to "Bug5m".
 */
package com.syvinor.shake.internal

/**
 * A report kept on the device that is not uploaded yet (view type 10).
 */
internal class TicketComponent(
    private val title: String,
    private val timeFrame: String,
    private val screenshotUrl: String?,
    tag: String = "",
) : ListItem((title + timeFrame).hashCode(), 10, tag) {

    fun description(): String = title

    fun time(): String = timeFrame

    fun screenshot(): String? = screenshotUrl
}

/** A report not uploaded yet, shown as a pending row of the ticket list. */
internal typealias PendingItemComponent = TicketComponent

/** A ticket row of the ticket list. */
internal typealias TicketListItem = TicketComponent
