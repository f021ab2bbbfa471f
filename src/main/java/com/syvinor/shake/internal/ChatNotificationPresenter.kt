package com.syvinor.shake.internal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.syvinor.shake.R
import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.ui.ChatLauncherActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatNotificationPresenter(
    private val context: Context,
    private val userRepository: UserRepository,
) : SuspendUseCase<ChatNotificationPresenter.Params, Unit>() {

    data class Params(val chatNotification: ChatNotification)

    private val channelId =
        context.getString(R.string.shake_sdk_chat_notifications_channel_id)

    private val channelName =
        context.getString(R.string.shake_sdk_chat_notifications_channel_name)

    suspend fun showChatNotification(params: Params?) {
        DebugModeLogger.info("Showing chat notification.")

        val chatNotification = params?.chatNotification
        val ticketId = chatNotification?.id

        val user = userRepository.currentUser()
        val currentUserId = user?.userId

        /**
         * A null or empty user id means no user is registered, so nothing is shown.
         */
        if (currentUserId.isNullOrEmpty()) {
            DebugModeLogger.info("User is not registered. Skipping chat notification.")
            return
        }

        val notificationUserId = chatNotification?.userId
        /**
         * Only the user the notification is addressed to gets it; a null notification user id
         * never matches the non-empty current id.
         */
        if (notificationUserId != currentUserId) {
            DebugModeLogger.info("User is not recipient. Skipping chat notification.")
            return
        }

        /**
         * No notification is posted for the ticket whose chat screen is currently open.
         */
        if (ShakeGlobals.getUserEmail() == ticketId) {
            DebugModeLogger.info("Chat screen is opened. Skipping chat notification.")
            return
        }

        createNotificationChannel()

        // The notification is built and posted on the main thread.
        withContext(Dispatchers.Main) {
            val metadataReader = NotificationMetadataReader

            // A resource id from manifest metadata overrides the icon; without it the SDK icon is
            // used.
            val chatNotificationIcon = metadataReader.readInt(
                context,
                "com.syvinor.chat_notification_icon"
            ) ?: R.drawable.shake_sdk_ic_notification_chat_message
            // The title metadata names a string resource, read as the sender name of every
            // message.
            val chatNotificationTitle = metadataReader.readInt(
                context,
                "com.syvinor.chat_notification_title"
            ) ?: R.string.shake_sdk_notification_sender_name

            val person = object {

                fun create(): Person {

                    val senderName = context.getString(chatNotificationTitle)
                    return Person.Builder()
                        .setName(senderName)
                        .setKey("operatorId")
                        .build()
                }
            }.create()

            // If a notification for this ticket is still shown, its style already holds the
            // earlier messages and the new one is appended to them.
            var messagingStyle = findActiveChatNotification(context, chatNotification?.id)
            if (messagingStyle == null) {
                messagingStyle = NotificationCompat.MessagingStyle(person)
                messagingStyle.setConversationTitle(chatNotification?.title)
                messagingStyle.setGroupConversation(true)
            }

            val notification = NotificationCompat.Builder(context, channelId)
                .setContentIntent(buildContentIntent(chatNotification))
                .setSmallIcon(chatNotificationIcon)
                .setStyle(
                    messagingStyle.addMessage(
                        chatNotification?.message,
                        System.currentTimeMillis(),
                        person
                    )
                )
                .addAction(buildReplyAction(context, chatNotification).build())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()

            notificationManager().notify(
                context.getString(R.string.shake_sdk_chat_notifications_channel_id),
                chatNotification!!.id.hashCode(),
                notification
            )
        }
    }

    fun onChatNotification(params: Params?) {
        // Runs the suspending work in the use case scope so callers need not suspend.
        scope().launch { showChatNotification(params) }
    }

    private fun notificationManager(): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun createNotificationChannel() {
        val notificationChannel =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.setShowBadge(false)
        // Importance is raised to high after construction, so the channel is created with high
        // importance, not the default passed to the constructor.
        notificationChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH)
        // Creating a channel that already exists does not reset a user's changes to it, so this
        // runs before every notification.
        notificationManager().createNotificationChannel(notificationChannel)
    }

    private fun buildContentIntent(chatNotification: ChatNotification?): PendingIntent {
        val chatIntent = Intent(context, ChatLauncherActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            putExtra("ticket_id", chatNotification?.id)
            putExtra("user_id", chatNotification?.userId)
            putExtra("message", chatNotification?.message)
            putExtra("ticket_title", chatNotification?.title)
        }

        // A random action makes each intent distinct under Intent.filterEquals, so a new
        // PendingIntent is created instead of matching an earlier one whose extras belong to an
        // older message.
        chatIntent.action = Math.random().toString()

        val flags = PendingIntent.FLAG_IMMUTABLE

        return PendingIntent.getActivity(
            context,
            chatNotification?.id.hashCode(),
            chatIntent,
            flags
        )
    }

    private fun buildReplyAction(
        context: Context,
        chatNotification: ChatNotification?,
    ): NotificationCompat.Action.Builder {
        val replyLabel: String = context.getString(R.string.shake_sdk_direct_reply_label)

        val replyIntent = Intent(context, NotificationReceiver::class.java)
        replyIntent.putExtra("ticket_id", chatNotification?.id)

        // The reply text is stored under this key, which the receiver must read with the same key.
        val remoteInput = RemoteInput.Builder("key_text_reply")
            .build()

        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later a mutability flag is required, and the reply intent must
                // be mutable so the system can add the typed text.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

        val replyPendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context,
            chatNotification?.id.hashCode(),
            replyIntent,
            flags
        )

        return NotificationCompat.Action.Builder(R.drawable.shake_sdk_ic_invoke_report_icon, replyLabel, replyPendingIntent)
            .addRemoteInput(remoteInput)
    }

    // Reuses the messaging style of a shown notification for the same ticket so earlier messages stay visible.
    private fun findActiveChatNotification(
        context: Context,
        ticketId: String?,
    ): NotificationCompat.MessagingStyle? {
        val activeNotifications =
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications

        val activeChatNotification = activeNotifications.firstOrNull { n ->
            n.id == ticketId.hashCode()
        }

        return activeChatNotification?.notification?.let { n ->
            NotificationCompat.Style.extractStyleFromNotification(n) as? NotificationCompat.MessagingStyle
        }
    }
}
