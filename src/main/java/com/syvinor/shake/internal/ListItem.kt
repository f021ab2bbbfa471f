/*
 * Base of every row; each subclass passes its own view type number, such as 1 for InputComponent.
 */
package com.syvinor.shake.internal

/**
 * One row of a component list; viewType picks the view holder that shows it.
 */
open class ListItem(
    open val id: Int = -1,
    val viewType: Int = 0,
    val tag: String = "",
) {
    open val itemId: String
        get() = ""
}
