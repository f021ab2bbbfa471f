/*
 * Log severities, ordered from VERBOSE, the most detailed, to ERROR.
 */
package com.syvinor.shake

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
