package com.syvinor.shake.internal

/**
 * List item of view type 19, holding a plain title and a tap action.
 */
internal class ActionTextComponent(
    val title: String,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : ListItem(id, 19, tag) {
}

/** The tap action last, so the activity history passes it as a trailing lambda. */
internal fun ActionTextComponent(title: String, id: Int = -1, tag: String = "", onPressed: () -> Unit) =
    ActionTextComponent(title, onPressed, id, tag)
