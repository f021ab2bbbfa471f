package com.syvinor.shake.internal

import android.app.NotificationManager
import android.content.Context

import com.syvinor.shake.R

internal class ChatNotificationCanceler(private val context: Context) : UseCase<Unit?, Unit>() {
    override fun execute(param: Unit?) {
        val channelId = context.getString(R.string.shake_sdk_chat_notifications_channel_id)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only notifications tagged with the chat channel id are cancelled, so other notifications
        // the app has posted stay visible.
        manager.activeNotifications
            .filter { it.tag == channelId }
            .forEach { manager.cancel(channelId, it.id) }
    }
}
