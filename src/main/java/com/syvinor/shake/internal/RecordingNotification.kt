package com.syvinor.shake.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.syvinor.shake.R

internal class RecordingNotification(private val context: Context) {
    companion object {
        private const val CHANNEL_ID = "screen_recording"
    }

    /**
     * Creating an existing channel again is harmless, so this runs on every notification.
     */
    private fun createChannel() {
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                "Screen recording",
                NotificationManager.IMPORTANCE_DEFAULT,
            )
                .apply { setSound(null, null) }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    fun build(): Notification = createNotification()

    fun createNotification(): Notification {
        createChannel()

        val bigTextStyle =
            NotificationCompat.BigTextStyle().bigText(
                context.getString(R.string.shake_sdk_notification_screen_recording_message),
            )

        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.shake_sdk_ic_notification_screen_recording)
                .setContentTitle(context.getString(R.string.shake_sdk_notification_screen_recording_title))
                .setColor(context.getColor(R.color.shake_sdk_error_color))
                .setStyle(bigTextStyle)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVibrate(longArrayOf(0))
                .build()

        return notification
    }
}
