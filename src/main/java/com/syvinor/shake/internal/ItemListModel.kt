package com.syvinor.shake.internal

/**
 * List item of size value 4 carrying its items and optional handlers for refresh, click, long
 * click, select and delete.
 */
internal class ItemListModel(
    var items: List<Any?>,
    val refreshAction: (() -> Unit)?,
    val itemClickAction: ((Int) -> Unit)?,
    val itemLongClickAction: ((Int) -> Unit)?,
    val selectAction: ((Int) -> Unit)?,
    val deleteAction: ((Int) -> Unit)?,
    type: Int,
    tag: String
) : ListItem(type, 4, tag)
