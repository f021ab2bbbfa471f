package com.syvinor.shake.internal

/**
 * View type 22, for which ComponentAdapter3 has no holder and would throw.
 */
internal class ButtonComponent2(
    val message: String,
    itemId: Int = -1,
    tag: String = "",
    val onPressed: () -> Unit,
) : ListItem(itemId, 22, tag)
