package com.syvinor.shake.internal

/**
 * Fixed second argument of 20 is passed to ListItem for every instance.
 */
internal class ItemComponent(
    var title: String,
    val onPressed: () -> Unit,
    viewType: Int = -1,
    tag: String = "",
) : ListItem(viewType, 20, tag)

/** The tap action last, so the activity history passes it as a trailing lambda. A notification without a title shows none. */
internal fun ItemComponent(title: String?, viewType: Int = -1, tag: String = "", onPressed: () -> Unit) =
    ItemComponent(title ?: "", onPressed, viewType, tag)
