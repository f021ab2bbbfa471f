package com.syvinor.shake.internal

/**
 * View type 22, for which FormComponentAdapter has no holder and would throw.
 */
internal class ConsoleLogComponent(
    val message: String,
    val onPressed: () -> Unit,
    itemId: Int = -1,
    tag: String = ""
) : ListItem(itemId, 22, tag)

/** The tap action last, so the activity history passes it as a trailing lambda. */
internal fun ConsoleLogComponent(message: String, itemId: Int = -1, tag: String = "", onPressed: () -> Unit) =
    ConsoleLogComponent(message, onPressed, itemId, tag)
