package com.syvinor.shake.internal

/**
 * The value 9 passed to ListItem is fixed for every item list.
 */
internal class ItemList(
    val items: List<PanelItem>,
    viewType: Int = -1,
    tag: String = ""
) : ListItem(viewType, 9, tag)
