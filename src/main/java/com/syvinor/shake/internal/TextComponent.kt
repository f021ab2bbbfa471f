package com.syvinor.shake.internal

/**
 * A line of text, given as a string resource or as text.
 */
internal class TextComponent(
    val textResId: Int? = null,
    val text: String? = null,
    id: Int = -1,
    tag: String = "",
) : ListItem(id, 0, tag)
