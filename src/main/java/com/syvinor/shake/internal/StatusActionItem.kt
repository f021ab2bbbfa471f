package com.syvinor.shake.internal

/**
 * The value 18 passed to ListItem is fixed for every status action item.
 */
internal class StatusActionItem(
    val title: String,
    val statusCode: String,
    val sortOrder: Int,
    val weight: Float,
    viewType: Int = -1,
    tag: String = "",
    val itemClickAction: (() -> Unit)?,
) : ListItem(viewType, 18, tag)
