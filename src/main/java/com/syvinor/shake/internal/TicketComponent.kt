package com.syvinor.shake.internal

/**
 * A report kept on the device that is not uploaded yet (view type 10).
 */
internal class TicketComponent(
    private val description: String,
    private val time: String,
    private val screenshot: String?,
    tag: String = "",
) : ListItem((description + time).hashCode(), 10, tag) {

    fun description(): String = description

    fun time(): String = time

    fun screenshot(): String? = screenshot
}
