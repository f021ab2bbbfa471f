package com.syvinor.shake.internal

internal class TimeFrame(private val amount: Int = 0, private val timeFrame: String = "") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeFrame) return false

        if (amount != other.amount) return false
        if (timeFrame != other.timeFrame) return false

        return true
    }

    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + timeFrame.hashCode()
        return result
    }

    override fun toString(): String {
        return if (amount > 0) "${amount}${timeFrame}" else timeFrame
    }

}
