package com.syvinor.shake.internal

/**
 * Passes view type 17 to ListItem; id -1 and an empty tag are the defaults when none are given.
 */
internal class OptionItem(
    message: String,
    val code: Int,
    id: Int = -1,
    tag: String = "",
    val onPressed: () -> Unit,
) : ListItem(id, 17, tag) {
    /**
     * Mutable, so the label can change after the item is created.
     */
    var message: String = message
}
