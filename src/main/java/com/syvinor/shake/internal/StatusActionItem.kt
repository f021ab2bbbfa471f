package com.syvinor.shake.internal

/**
 * The value 18 passed to ListItem is fixed for every status action item.
 */
internal class StatusActionItem(
    val title: String,
    val statusCode: String,
    val sortOrder: Int,
    val weight: Float,
    val onPressed: () -> Unit,
    viewType: Int = -1,
    tag: String = ""
) : ListItem(viewType, 18, tag)

/** The tap action last, so the activity history passes it as a trailing lambda. */
internal fun StatusActionItem(
    title: String, statusCode: String, sortOrder: Int, weight: Float, viewType: Int = -1, tag: String = "",
    onPressed: () -> Unit,
) = StatusActionItem(title, statusCode, sortOrder, weight, onPressed, viewType, tag)

/** The row's tap. */
internal val StatusActionItem.itemClickAction: (() -> Unit)?
    get() = onPressed
