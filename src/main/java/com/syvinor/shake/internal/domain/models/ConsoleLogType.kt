/*
 * Console log levels, ordered from VERBOSE up to ERROR.
 */
package com.syvinor.shake.internal.domain.models

enum class ConsoleLogType {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
