/*
 * Creates the reminder channel on Android O and later when it does not yet exist, then returns an
 * unbuilt Notification.Builder so callers can still adjust it before build.
 */
package us.brinonex.elsa.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.main.LauncherActivity;

/**
 * Builds the practice-reminder notification: the app name, the reminder text, and a tap that
 * opens the app.
 */
public class ReminderNotificationFactory {
    private static final String CHANNEL_ID = "practice_reminders";

    public static Notification.Builder createBuilder(Context context, String text) {
        Intent openApp = new Intent(context, LauncherActivity.class);
        // NEW_TASK is needed because the activity may be started from outside an activity, such as
        // a broadcast receiver; CLEAR_TOP brings an existing LauncherActivity forward, closing
        // those above it.
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one PendingIntent,
        // updated in place; FLAG_IMMUTABLE marks it as not modifiable by whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openApp,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when missing, so later calls reuse the channel as it exists.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }
}
