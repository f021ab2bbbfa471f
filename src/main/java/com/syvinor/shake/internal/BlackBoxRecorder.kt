/*
 * Keeps the latest device-readings snapshot in memory. Each record replaces the previous one, and
 * getSnapshot returns null until the first record.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.BlackBox

/**
 * Holds the device readings recorded before a report; a report takes a copy of them.
 */
internal class BlackBoxRecorder {
    private var blackBox: BlackBox? = null

    fun record(snapshot: BlackBox) {
        blackBox = snapshot
    }

    fun getSnapshot(): BlackBox? = blackBox
}
