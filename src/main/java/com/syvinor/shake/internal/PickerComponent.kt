package com.syvinor.shake.internal

/**
 * View type 2; selectedIndex is expected to index into items.
 */
internal class PickerComponent(
    val title: String? = null,
    val subtitle: String? = null,
    val titleRes: Int? = null,
    val items: MutableList<Any?>,
    val selectedIndex: Int,
    var onPick: (() -> Unit)? = null,
    id: Int = -1,
    tag: String = ""
) : ListItem(id, 2, tag)
