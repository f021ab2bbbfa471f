package com.syvinor.shake.internal

import android.content.Intent

internal class ChatNotificationTapHandler(
    private val featureFlagProvider: FeatureFlagProvider,
    private val userRepository: UserRepository,
    private val shakeReportOpener: ShakeReportOpener
) : UseCase<ChatNotificationTapHandler.Params?, Unit>() {

    data class Params(val data: Intent?)

    override fun execute(params: Params?) = handleTap(params)

    private fun handleTap(params: Params?) {
        Logger.log("Handling chat notification tap.")

        /**
         * Both extras are needed; a tap missing either one does nothing.
         */
        val ticketId = params?.data?.getStringExtra("ticket_id") ?: run {
            Logger.log("Ticket ID not provided. Skipping notification tap.")
            return
        }

        val userId = params?.data?.getStringExtra("user_id") ?: run {
            Logger.log("User ID not provided. Skipping notification tap.")
            return
        }

        val user = userRepository.getCurrentUser()
        val currentUserId = user?.userId
        /**
         * With no registered user, the tap is dropped before any ID comparison.
         */
        if (currentUserId.isNullOrEmpty()) {
            Logger.log("User not registered. Skipping notification tap.")
            return
        }

        /**
         * Only the user named in the notification may open the ticket, so a notification for an
         * earlier user is ignored.
         */
        if (user?.userId != userId) {
            Logger.log("User is not recipient. Skipping chat notification.")
            return
        }

        if (!featureFlagProvider.isUserFeedbackEnabled()) {
            Logger.log("User feedback disabled. Skipping notification tap.")
            return
        }

        val currentTicketId = ShakeGlobals.getUserEmail()
        /**
         * When the stored value already equals this ticket ID, the tap is dropped so the screen
         * that is already open is not opened again.
         */
        if (currentTicketId == ticketId) {
            Logger.log("Chat screen is opened. Skipping notification tap.")
            return
        }

        /**
         * A ticket is not opened while a report is sending or uploading, so it cannot interrupt
         * that flow.
         */
        if (featureFlagProvider.isReportSending() || featureFlagProvider.isReportUploading()) {
            Logger.log("Report in progress. Skipping notification tap.")
            return
        }

        shakeReportOpener.openTicket(ticketId)
    }

}
