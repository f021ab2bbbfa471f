/*
 * An implementer writes only format; calculate and getTimeFrame pass the same input to it.
 */
package com.syvinor.shake.internal

/**
 * Turns a stored timestamp into how long ago it was.
 */
internal interface TimeCalculator {
    fun format(str: String?): TimeFrame

    fun calculate(str: String?): TimeFrame = format(str)

    fun getTimeFrame(str: String?): TimeFrame = format(str)
}
