package com.syvinor.shake.internal

import android.graphics.Bitmap
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.report.ReportType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Any exception is logged and swallowed, so a failed non-fatal report never propagates to the
 * caller.
 */
internal suspend fun saveNonFatal(
    controller: NonFatalReporter,
    throwable: Throwable,
    message: String
) {
    try {
        controller.dateFormat.update()
        val activity = controller.activityHolder.currentReference()?.get()

        // Get path of the recorded video
        val videoPath = controller.recordVideo()

        // Take a screenshot on the main thread if an activity is available
        val screenshotPath = if (activity == null) {
            null
        } else {
            // Screen capture runs on the main thread; it is skipped when no activity is held.
            withContext(Dispatchers.Main) {
                captureScreenshotOf(controller, activity)
            }
        }
        // Update report with captured screen shot
        val report =
            controller.createReport(ReportType.NON_FATAL, throwable, message)
        // Either path may be null: no screenshot without an activity.
        report.localScreenshot = screenshotPath
        report.localVideo = videoPath
        controller.metadata.save(report)

        // Flushing also runs on the main thread, and only after the report metadata has been
        // saved.
        withContext(Dispatchers.Main) {
            flushAndSave(activity, controller)
        }
    } catch (e: Exception) {
        DebugModeLogger.log("Failed to save non fatal crash", e)
    }
}

/**
 * Sends a ticket chat message through the API and stores the returned message in the
 * local database in place of the local one. If sending fails, the local message is
 * marked as failed.
 */
internal suspend fun sendChatReply(
    controller: TicketRepositoryImpl,
    ticketId: String,
    dbChatMessage: DbChatMessage
) {
    // Local id of the message, used to replace or flag it afterwards
    val mapIdMsgId = dbChatMessage.id ?: ""
    // On any failure the message stored under mapIdMsgId is flagged as failed; if that id was
    // null, the lookup uses an empty string.
    try {
        val chatTicketId = dbChatMessage.ticketId ?: ""
        val request = ReplyTicketRequest(
            chatTicketId,
            controller.db.getTicket(dbChatMessage.ticketId).type ?: "",
            dbChatMessage.body ?: ""
        )

        // Send chat message
        val ticketChatItemResponse = controller.api.replyTicket(ticketId, request)

        // Map the returned message to a local one
        val sentDbChatMessage =
            controller.dao.toDbChatMessage(ticketChatItemResponse, chatTicketId)

        // Replace the local message with the returned one
        controller.db.updateChatMessage(mapIdMsgId, sentDbChatMessage)

        // Update LastReadTimestamp
        controller.updateLastReadTimestamp(chatTicketId)
    } catch (e: Exception) {
        // Send failed - mark message as failed
        val message = controller.db.get(mapIdMsgId)
        // 1 marks the message as failed to send.
        message.setFailed(1)
        controller.db.save(message)
    }
}

/**
 * Stops at the first ticket that throws; the remaining tickets stay unsynced and the error is
 * swallowed.
 */
internal suspend fun syncUnsentTickets(controller: TicketRepositoryImpl, ticketId: String) {
    try {
        for (ticket in controller.db.unsyncedTickets) {
            controller.syncUnsentTicket(ticketId, ticket)
        }
    } catch (e: Exception) {
        // Ignored
    }
}

internal suspend fun uploadBitmap(
    host: t3.i_2,
    payload: k3.h_2,
    useCase: u3.f_2,
    region: k3.c_2,
    bitmap: Bitmap?
): Any? {
    // The bitmap itself is not passed on, only whether it is present.
    return D.J0_2(host, payload.g, 0, host, useCase, region, bitmap != null).b(host)
}
