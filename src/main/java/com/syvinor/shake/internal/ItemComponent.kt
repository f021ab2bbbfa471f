package com.syvinor.shake.internal

/**
 * Fixed second argument of 20 is passed to ListItem for every instance.
 */
internal class ItemComponent(
    var title: String?,
    viewType: Int = -1,
    tag: String = "",
    val onPressed: () -> Unit,
) : ListItem(viewType, 20, tag)
