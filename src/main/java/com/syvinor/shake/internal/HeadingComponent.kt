package com.syvinor.shake.internal

/**
 * View type 11, which FormComponentAdapter maps to HeadingViewHolder.
 */
internal class HeadingComponent(
    val textRes: Int? = null,
    val text: String = "",
    itemId: Int = -1,
    tag: String = ""
) : ListItem(itemId, 11, tag)
