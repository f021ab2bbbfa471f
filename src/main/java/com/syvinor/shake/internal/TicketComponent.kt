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

/** The ticket list adapter's name for a report not uploaded yet. */
internal typealias PendingItemComponent = TicketComponent

/** The ticket list mapper's name for the same row. */
internal typealias TicketListItem = TicketComponent
