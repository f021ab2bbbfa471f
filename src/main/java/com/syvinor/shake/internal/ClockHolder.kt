package com.syvinor.shake.internal

import kotlin.random.Random

abstract class ClockHolder {

    companion object {
        /**
         * Seeded once per process from the current time, so every caller shares one sequence.
         */
        private val clock: Random = Random(System.currentTimeMillis())

        fun getSeed(): Int {
            return clock.nextInt()
        }

        fun getClock(): Int = getSeed()
    }
}
