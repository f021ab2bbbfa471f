/*
 * Row model for a custom log entry, with an optional tap action.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.LogLevel

/**
 * An activity history row of a custom log (view type 21): its message, its level and what a tap
 * opens.
 */
internal class CustomLogComponent(
    val content: String,
    level: LogLevel,
    val action: Action?,
) : ListItem(-1, 21) {
    /**
     * Holds the level's enum name, for example "ERROR" for LogLevel.ERROR.
     */
    val warning: String = level.name

    fun interface Action {
        fun execute()
    }
}
