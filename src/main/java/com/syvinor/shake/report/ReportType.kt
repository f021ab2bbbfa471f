/*
 * Report kinds with the lowercase strings they are stored as; the helpers test such a string, so
 * null or an unknown value is neither crash nor feedback.
 */
package com.syvinor.shake.report

enum class ReportType(val value: String) {
    MANUAL("manual"),
    AUTOMATIC("automatic"),
    FATAL("fatal"),
    NON_FATAL("non_fatal");

    override fun toString(): String = value

    companion object {
        @JvmStatic
        fun isCrashReport(type: String?): Boolean = type == FATAL.value || type == NON_FATAL.value

        @JvmStatic
        fun isFeedbackReport(type: String?): Boolean = type == MANUAL.value || type == AUTOMATIC.value
    }
}
