package com.syvinor.shake.internal

import android.app.NotificationManager
import android.content.Context

import com.syvinor.shake.R

internal class TicketNotificationCanceler(private val context: Context) :
    UseCase<TicketNotificationCanceler.Params?, Unit>() {

    internal data class Params(val ticketId: String)

    /**
     * Notifications are matched by the ticket id's hash code used as the notification id; a null
     * param matches the hash of "null".
     */
    override fun execute(param: Params?) {
        val channelId = context.getString(R.string.shake_sdk_chat_notifications_channel_id)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.activeNotifications
            .filter { it.id == param?.ticketId.hashCode() }
            .filter { it.tag == channelId }
            .forEach { manager.cancel(channelId, it.id) }
    }
}
