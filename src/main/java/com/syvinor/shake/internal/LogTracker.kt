/*
 * Keeps at most capacity lines and drops the oldest once full, so with 500 the 501st line removes
 * the first. Each line starts with epoch milliseconds and the level name. Both methods lock the
 * instance, so lines logged from several threads are not lost, and a copy never sees a line half
 * added.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.LogLevel

/**
 * Keeps the SDK's latest log lines, so a report can carry what the SDK itself did.
 */
internal class LogTracker(private val capacity: Int = 500) {
    private val lines = ArrayDeque<String>()

    @Synchronized
    fun log(level: LogLevel, message: String) {
        if (lines.size >= capacity) {
            lines.removeFirst()
        }
        lines.addLast("${System.currentTimeMillis()} ${level.name}: $message")
    }

    @Synchronized
    fun getLines(): List<String> = lines.toList()
}
