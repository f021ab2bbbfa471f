/*
 * Declares the navigation calls that the SDK's screens make on their host. onScreenReady and
 * onScreenResumed have empty defaults. The last five methods forward to the abstract steps they
 * mirror, so an implementer writes only the abstract ones.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

/**
 * The navigation the SDK's screens ask of the activity that hosts them.
 */
interface ShakeScreenListener {
    fun showNewTicket()

    fun showActivityHistory()

    fun showNewChat()

    fun goBack()

    fun closeShake()

    fun grabScreenshot()

    fun showInspect()

    fun dismissShake()

    fun showChat(ticketId: String)

    fun showActivityHistoryDetail(title: Int, items: ArrayList<*>)

    fun showTicketMark(attachment: Attachment)

    fun recordVideo()

    /**
     * Empty by default, so a host overrides this only if it reacts to it.
     */
    fun onScreenReady() {}

    fun onScreenResumed() {}

    /** The new-ticket screen's steps, each run by the listener's step that does the same. */
    fun showImage(attachment: Attachment) = showTicketMark(attachment)

    /**
     * Forwards with no change, so overriding showInspect changes both.
     */
    fun openInspect() = showInspect()

    fun addScreenshotAttachment() = grabScreenshot()

    fun addRecordingAttachment() = recordVideo()

    fun onReportFinished() = closeShake()
}
