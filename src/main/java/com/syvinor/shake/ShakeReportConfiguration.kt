/*
 * Defaults: black box data, activity history and screenshot on; video and the report-sent message
 * off.
 */
package com.syvinor.shake

/**
 * What a silently sent report includes.
 */
class ShakeReportConfiguration {
    @JvmField
    var blackBoxData: Boolean = true

    @JvmField
    var activityHistoryData: Boolean = true

    @JvmField
    var screenshot: Boolean = true

    @JvmField
    var video: Boolean = false

    @JvmField
    var showReportSentMessage: Boolean = false
}
