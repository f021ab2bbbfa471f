package us.brinonex.elsa.firebase;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Turns a received push intent into a notification-received analytics event built from whichever
 * of its extras are non-empty.
 */
public class FirebasePayloadReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, Object> properties = new HashMap<>();
        // When the intent has no extras at all, nothing is recorded.
        if (intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            String notificationText = intent.getStringExtra("notification_text");
            String moduleId = intent.getStringExtra("module_id");
            String location = intent.getStringExtra("location");

            if (!StringUtils.isNullOrEmpty(action)) {
                properties.put("action", action);
            }

            if (!StringUtils.isNullOrEmpty(moduleId)) {
                properties.put("module_id", moduleId);
            }

            if (!StringUtils.isNullOrEmpty(notificationText)) {
                properties.put("notification_text", notificationText);
            }

            // A non-empty location replaces any "action" extra with "goto", so this check must
            // stay after the action check or the override is lost.
            if (!StringUtils.isNullOrEmpty(location)) {
                properties.put("action", "goto");
                properties.put("location", location);
            }

            AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

            // Falls back to a fresh tracker with a null second argument when the global one isn't
            // registered, so the event is still recorded.
            if (analyticsTracker == null) {
                analyticsTracker = new AnalyticsTracker(context, null);
            }

            analyticsTracker.recordNotificationReceivedEvent(properties);
        }
    }
}
