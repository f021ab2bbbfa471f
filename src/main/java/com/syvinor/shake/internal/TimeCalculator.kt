package com.syvinor.shake.internal

/**
 * Turns a stored timestamp into how long ago it was.
 */
internal interface TimeCalculator {
    fun format(str: String?): TimeFrame
}
