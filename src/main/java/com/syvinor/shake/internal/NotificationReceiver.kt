package com.syvinor.shake.internal

import android.app.NotificationManager
import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.syvinor.shake.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationReceiver : BroadcastReceiver() {

    /**
     * Resolved once, when the receiver is created.
     */
    internal val replyChannel = ServiceLocator.sendTicketMessageUseCase()
    /**
     * Sending runs in this scope, so onReceive returns before the message is sent.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Without a ticket id there is nothing to reply to, so the intent is ignored.
        val ticketId = intent.getStringExtra("ticket_id") ?: return

        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        if (remoteInput != null) {
            // Only inline replies from the notification are handled; other intents are ignored.
            val chatMessage = remoteInput.getString("key_text_reply") ?: return

            scope.launch {
                replyChannel.execute(SendTicketMessageUseCase.Params(ticketId, chatMessage))
            }

            // Stays null when context is null; notify is then never reached, because
            // notificationManager is null too.
            var notificationBuilder: NotificationCompat.Builder? = null
            if (context != null) {
                notificationBuilder =
                    NotificationCompat.Builder(
                        context,
                        context.getString(R.string.shake_sdk_chat_notifications_channel_id)
                    )
                        .setSmallIcon(R.drawable.shake_sdk_ic_notification_chat_message)
                        .setContentTitle(context.getString(R.string.shake_sdk_notification_reply_title)
                        )
                        .setTimeoutAfter(3000L)
            }

            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Tagged with the channel id and keyed by the ticket id hash, so this replaces the
            // ticket's existing notification.
            notificationManager?.notify(
                context?.getString(R.string.shake_sdk_chat_notifications_channel_id),
                ticketId.hashCode(),
                notificationBuilder?.build()
            )
        }
    }
}
