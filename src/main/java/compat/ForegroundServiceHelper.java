/*
 * Puts a service into the foreground under a fixed notification id. From API 29 on, where the
 * three-argument startForeground exists, it also passes the media projection type.
 */
package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.os.Build;

/**
 * Starts a service in the foreground as a media projection service where the platform asks for
 * the type.
 */
public final class ForegroundServiceHelper {
    /**
     * Both branches use this id, so the notification id is the same on every platform version.
     */
    private static final int NOTIFICATION_ID = 23;

    private ForegroundServiceHelper() {
    }

    public static void startForeground(Service service, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            service.startForeground(NOTIFICATION_ID, notification);
        }
    }
}
