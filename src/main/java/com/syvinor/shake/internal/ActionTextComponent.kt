package com.syvinor.shake.internal

/**
 * List item of view type 19, holding a plain title and a tap action.
 */
internal class ActionTextComponent(
    val title: String,
    id: Int = -1,
    tag: String = "",
    val onPressed: () -> Unit,
) : ListItem(id, 19, tag) {
}
