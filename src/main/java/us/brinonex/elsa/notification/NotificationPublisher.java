/*
 * Broadcast receiver that turns a reminder alarm's intent extras into a posted notification. It
 * takes the text from the "notification.text" extra and falls back to resolveText when that is
 * empty. It builds the notification through ReminderNotificationFactory and posts it under the
 * intent's id. When no text can be found, nothing is posted.
 */
package us.brinonex.elsa.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.firebase.model.ReminderNotifyModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Receives a scheduled reminder alarm and posts its notification. The text comes with the alarm,
 * or else from the remote config entry named by the alarm's key in the user's language, or else
 * the built-in text for that key.
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra the id is 0, so such reminders replace one another.
        int notificationId = intent.getIntExtra("notification-id", 0);
        String text = intent.getStringExtra("notification.text");
        if (StringUtils.isNullOrEmpty(text)) {
            text = resolveText(context, intent.getStringExtra("notification.firebase.key"));
        }
        if (StringUtils.isNullOrEmpty(text)) {
            return;
        }

        Notification notification = ReminderNotificationFactory.createBuilder(context, text).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; then the notification is dropped silently.
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    private String resolveText(Context context, String firebaseKey) {
        if (StringUtils.isNullOrEmpty(firebaseKey)) {
            return null;
        }
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String json = remoteConfig != null ? remoteConfig.getString(firebaseKey) : null;
        ReminderNotifyModel model = (ReminderNotifyModel) FirebaseJsonUtil.getObjectByLang(
                LocaleHelper.getLanguage(context), firebaseKey, json, ReminderNotifyModel[].class);
        // A missing model or an empty title falls back to the built-in text for the key; if that
        // is also absent, null is returned and onReceive posts nothing.
        if (model == null || StringUtils.isNullOrEmpty(model.getTitleText())) {
            model = ReminderNotifyModel.getDefault(firebaseKey);
        }
        return model != null ? model.getTitleText() : null;
    }
}
