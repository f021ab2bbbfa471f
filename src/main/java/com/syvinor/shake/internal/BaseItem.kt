/*
 * The constructor's id is exposed as itemId; viewType defaults to 0.
 */
package com.syvinor.shake.internal

/**
 * One entry of an attachment list.
 */
internal open class BaseItem(
    id: String = "",
    val viewType: Int = 0,
) {
    val itemId: String = id
}
