package com.syvinor.shake.internal

/**
 * Passes view type 17 to ListItem; id -1 and an empty tag are the defaults when none are given.
 */
class OptionItem(
    message: String,
    val code: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : ListItem(id, 17, tag) {
    /**
     * Mutable, so the label can change after the item is created.
     */
    var message: String = message
}

/** The tap action last, so the activity history passes it as a trailing lambda. */
internal fun OptionItem(message: String, code: Int, id: Int = -1, tag: String = "", onPressed: () -> Unit) =
    OptionItem(message, code, onPressed, id, tag)
