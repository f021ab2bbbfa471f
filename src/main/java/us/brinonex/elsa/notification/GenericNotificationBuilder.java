package us.brinonex.elsa.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.firebase.FirebaseRemoteConfigKeyFetcher;
import us.brinonex.elsa.firebase.RemoteConfigValues;
import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.firebase.model.ReminderNotifyModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * This class sets notification alarms for the app install and user registration events.
 */
public class GenericNotificationBuilder {

    // Notification types
    private enum NotificationTrigger {
        FRESH_INSTALL,
        USER_REGISTRATION
    }

    // Scheduled notifications
    private enum NotificationSchedule {
        /**
         * The request code keeps each alarm's PendingIntent distinct, so codes must stay unique
         * across the entries; the cancel method depends on the two fresh-install codes.
         */
        FRESH_INSTALL_24H("notify_after_open_text1_v1",
                "[{\"lang\":\"en\",\"title_text\": \"I miss you already. Can we practice now?\"}, " +
                        " {\"lang\":\"vi\",\"title_text\": \"Văn ôn võ luyện, có chí thì nên. Cùng luyện nói tiếng Anh với ELSA thôi!\"}]",
                "notify_after_open_hours1", RemoteConfigValues.DEFAULT_FRESH_INSTALL_NOTIFY_HOURS_1,
                9, NotificationTrigger.FRESH_INSTALL),
        FRESH_INSTALL_72H("notify_after_open_text2_v1",
                "[{\"lang\":\"en\",\"title_text\": \"Your lesson is waiting for you. Let's practice now.\"}, " +
                        " {\"lang\":\"vi\",\"title_text\": \"Siêng làm thì có, siêng học thì hay. Học tiếng Anh ngay với ELSA thôi!\"}]",
                "notify_after_open_hours2", RemoteConfigValues.DEFAULT_FRESH_INSTALL_NOTIFY_HOURS_2,
                10, NotificationTrigger.FRESH_INSTALL),
        USER_REGISTRATION_7D("notify_after_registered_text1_v1",
                "[{\"lang\":\"en\",\"title_text\": \"It's time to train your voice and ears with me!\"}]",
                "notify_after_registered_hours1", RemoteConfigValues.DEFAULT_REGISTRATION_NOTIFY_HOURS_1,
                11, NotificationTrigger.USER_REGISTRATION),
        USER_REGISTRATION_14D("notify_after_registered_text2_v1",
                "[{\"lang\":\"en\",\"title_text\": \"Speaking confidently can increase salaries by 40%\"}]",
                "notify_after_registered_hours2", RemoteConfigValues.DEFAULT_REGISTRATION_NOTIFY_HOURS_2,
                12, NotificationTrigger.USER_REGISTRATION),
        USER_REGISTRATION_30D("notify_after_registered_text3_v1",
                "[{\"lang\":\"en\",\"title_text\": \"It's time to train your voice and ears.\"}]",
                "notify_after_registered_hours3", RemoteConfigValues.DEFAULT_REGISTRATION_NOTIFY_HOURS_3,
                13, NotificationTrigger.USER_REGISTRATION);

        // Notification scheduled text firebase remote config key
        private final String remoteConfigTextKey;
        // Notification scheduled text firebase default config value
        private final String remoteConfigTextDefault;
        // Notification scheduled hour firebase remote config key
        private final String remoteConfigHoursKey;
        // Notification scheduled hour firebase default config value (in hours)
        private final int remoteConfigHoursDefault;
        // Notification request code for the alarm manager
        private final int requestCode;
        // Notification scheduled based on the following instances
        private final NotificationTrigger instance;

        /**
         * The text default is a JSON array of per-language titles; getReminderText picks an entry
         * from it.
         */
        NotificationSchedule(String remoteConfigTextKey, String remoteConfigTextDefault,
                             String remoteConfigHoursKey, int remoteConfigHoursDefault, int requestCode,
                             NotificationTrigger instance) {
            this.remoteConfigTextKey = remoteConfigTextKey;
            this.remoteConfigTextDefault = remoteConfigTextDefault;
            this.remoteConfigHoursKey = remoteConfigHoursKey;
            this.remoteConfigHoursDefault = remoteConfigHoursDefault;
            this.requestCode = requestCode;
            this.instance = instance;
        }
    }

    /**
     * Cancel notification for the fresh installation instance
     */
    public static void cancelNotificationForFreshInstallation(Preference prefs, Context context) {
        // Must match the scheduled intent's component and request codes so that getBroadcast
        // returns the same PendingIntents; extras do not take part in that match.
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
                NotificationSchedule.FRESH_INSTALL_24H.requestCode, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,
                NotificationSchedule.FRESH_INSTALL_72H.requestCode, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // Added after the PendingIntents were created, so it has no effect on them.
        notificationIntent.putExtra("notification-id", 2);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel the scheduled alarm and intent
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent1);
            alarmManager.cancel(pendingIntent2);
            pendingIntent1.cancel();
            pendingIntent2.cancel();
        }

        // Update flag
        if (prefs != null) {
            // Cleared even when AlarmManager is missing, so a later re-sync will skip the
            // fresh-install alarms.
            prefs.setFreshInstallNotificationsActive(false);
        }
    }

    /**
     * Set notification for the fresh installation (asynchronous method)
     */
    public static void setNotificationForFreshInstallation(final Context context) {
        setNotificationForFreshInstallation(context, false);
    }

    /**
     * Set notification for the user registration (synchronous method)
     */
    public static void setNotificationForUserRegistration(final Context context) {
        setNotificationForUserRegistration(context, false);
    }

    /**
     * Set alarm based on the notification type (registration or fresh installation).
     *
     * @param context               Context
     * @param textToShow            Text to show in the notification
     * @param hours                 Hours after which the notification should be shown. For the
     *                              'Registration' notification they are counted from the registration date.
     * @param notifyId              Request code of the pending intent
     * @param instance              Notification type
     * @param firebaseKey           Firebase remote config key associated with the notification text
     * @param skipAnalyticsTracking Do not record the analytics event
     */
    private static void scheduleAlarm(Context context, String textToShow, int hours, int notifyId,
                                      NotificationTrigger instance, String firebaseKey,
                                      boolean skipAnalyticsTracking) {
        // Falls back to a new Preference when the global one is not yet set.
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs == null) {
            prefs = new Preference(context);
        }

        String type = (instance == NotificationTrigger.FRESH_INSTALL)
                ? "After Installation" : "After Registration";

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // Fresh-install notifications share id 2 and registration ones share id 3, so each new
        // notification of a kind replaces the last one shown.
        notificationIntent.putExtra("notification-id", (instance == NotificationTrigger.FRESH_INSTALL) ? 2 : 3);
        notificationIntent.putExtra("notification.type", type);
        notificationIntent.putExtra("notification.text", textToShow);
        notificationIntent.putExtra("notification.firebase.key", firebaseKey);
        notificationIntent.putExtra("scheduled.before", hours);

        // The notification built here is never used below; only the intent extras reach the
        // publisher.
        Notification notification = ReminderNotificationFactory.createBuilder(context, textToShow).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_ONE_SHOT lets the PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // Whether the alarm was scheduled
        boolean scheduledHourSet = false;

        // Time when the alarm manager should be triggered
        Calendar futureDate = Calendar.getInstance();

        // Registration alarms count from the stored registration date, so re-syncing later
        // schedules only what is still in the future.
        if (instance == NotificationTrigger.USER_REGISTRATION) {
            // 'Registration' notification should be triggered after the 'hours' from the registration date.
            UserProfile userProfile = prefs.getUserProfile();

            // Make sure that registration event occurred
            if (userProfile != null && !StringUtils.isNullOrEmpty(userProfile.getRegistrationDate())) {
                // Days passed since the user registration date
                int days = DateUtils.getDaysExpired(userProfile.getRegistrationDate());

                // Continue only if 'days' is valid
                if (days != -1) {
                    // Hours left until the notification time
                    hours -= days * 24;

                    // Schedule an alarm if it should be triggered in future
                    if (hours > 0) {
                        futureDate.add(Calendar.HOUR_OF_DAY, hours);
                        if (alarmManager != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // setExact keeps the exact time on KitKat and later, where set may
                                // be batched. RTC does not wake the device.
                                alarmManager.setExact(AlarmManager.RTC, futureDate.getTimeInMillis(),
                                        pendingIntent);
                            } else {
                                alarmManager.set(AlarmManager.RTC, futureDate.getTimeInMillis(), pendingIntent);
                            }
                        }
                        // Set even when AlarmManager is null, so the flag records the intent to
                        // schedule, not the system state.
                        scheduledHourSet = true;
                    }
                }
            }
        } else {
            // For 'fresh install' instance, the alarm should be triggered after [hours] hours from now.
            futureDate.add(Calendar.HOUR_OF_DAY, hours);
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC, futureDate.getTimeInMillis(),
                            pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC, futureDate.getTimeInMillis(), pendingIntent);
                }
            }
            scheduledHourSet = true;
        }

        // Skip analytics while synchronizing all notifications
        if (!skipAnalyticsTracking) {
            // Update analytics only for the case if the alarm manager was scheduled
            if (instance == NotificationTrigger.FRESH_INSTALL || (instance == NotificationTrigger.USER_REGISTRATION && scheduledHourSet)) {
                AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

                if (analyticsTracker != null) {
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("Type", type);
                    paramMap.put("Text", textToShow);
                    paramMap.put((instance == NotificationTrigger.FRESH_INSTALL) ?
                                    "hours_after_first_open" : "hours_after_registration",
                            String.valueOf(hours));
                    analyticsTracker.recordEventWithParams(AnalyticsEvent.SCHEDULE_LOCAL_NOTIFICATION, paramMap, true);
                }
            }
        }

        // Mark alarm as active
        switch (instance) {
            case FRESH_INSTALL:
                prefs.setFreshInstallNotificationsActive(true);
                break;
            case USER_REGISTRATION:
                // Stays false when registration is missing or every alarm time has passed, so a
                // later re-sync skips these alarms.
                prefs.setUserRegistrationNotificationsActive(scheduledHourSet);
                break;
            default:
                break;
        }
    }

    /**
     * Set notification for the fresh installation (asynchronous method)
     */
    public static void setNotificationForFreshInstallation(final Context context, final boolean skipScheduledNotifications) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs == null) {
            prefs = new Preference(context);
        }

        // When re-scheduling, only notifications that are still active are set again
        if (skipScheduledNotifications && !prefs.isFreshInstallNotificationsActive()) {
            return;
        }

        // Only an Activity can run the remote config fetch, so it waits for the fetch; other
        // contexts read whatever config is already cached.
        if (context instanceof Activity) {
            FirebaseRemoteConfigKeyFetcher fetcher = new FirebaseRemoteConfigKeyFetcher((Activity) context);
            fetcher.execute(new FirebaseRemoteConfigKeyFetcher.FirebaseRemoteKeyCallBack() {
                @Override
                public void onFinished() {
                    FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

                    // Set alarm if the feature is enabled
                    if (remoteConfig != null && remoteConfig.getBoolean("flag_notification_install")) {
                        scheduleNotification(GenericNotificationBuilder.NotificationSchedule.FRESH_INSTALL_24H, context, skipScheduledNotifications);
                        scheduleNotification(GenericNotificationBuilder.NotificationSchedule.FRESH_INSTALL_72H, context, skipScheduledNotifications);
                    }
                }
            });
        } else {
            FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

            // Set alarm if the feature is enabled
            if (remoteConfig != null && remoteConfig.getBoolean("flag_notification_install")) {
                scheduleNotification(GenericNotificationBuilder.NotificationSchedule.FRESH_INSTALL_24H, context, skipScheduledNotifications);
                scheduleNotification(GenericNotificationBuilder.NotificationSchedule.FRESH_INSTALL_72H, context, skipScheduledNotifications);
            }
        }
    }

    /**
     * Set notification for the user registration (synchronous method)
     */
    public static void setNotificationForUserRegistration(Context context, boolean skipScheduledNotifications) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs == null) {
            prefs = new Preference(context);
        }

        // When re-scheduling, only notifications that are still active are set again
        if (skipScheduledNotifications && !prefs.isUserRegistrationNotificationsActive()) {
            return;
        }

        // Set registration alarms
        scheduleNotification(GenericNotificationBuilder.NotificationSchedule.USER_REGISTRATION_7D, context, skipScheduledNotifications);
        scheduleNotification(GenericNotificationBuilder.NotificationSchedule.USER_REGISTRATION_14D, context, skipScheduledNotifications);
        scheduleNotification(GenericNotificationBuilder.NotificationSchedule.USER_REGISTRATION_30D, context, skipScheduledNotifications);
    }

    /**
     * Any failure, such as a non-numeric hours value, is swallowed and that one alarm is skipped.
     */
    private static void scheduleNotification(NotificationSchedule schedule, Context context,
                                             boolean skipScheduledNotifications) {
        // Get a notification text
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String text = null;

        if (remoteConfig != null) {
            // With remote config present, the hours key must parse as an integer; the hours
            // default is used only when there is no remote config at all.
            text = remoteConfig.getString(schedule.remoteConfigTextKey);
        } else {
            text = schedule.remoteConfigTextDefault;
        }

        if (StringUtils.isNullOrEmpty(text)) {
            // Use default text
            text = schedule.remoteConfigTextDefault;
        }

        // Picks the title for the current app language from the JSON array, falling back to the
        // model's default for the key.
        text = getReminderText(schedule.remoteConfigTextKey, text, context);

        // Set an alarm for the notification
        try {
            Integer hours = (remoteConfig != null) ?
                    Integer.valueOf(remoteConfig.getString(schedule.remoteConfigHoursKey)) : schedule.remoteConfigHoursDefault;

            if (!StringUtils.isNullOrEmpty(text)) {
                scheduleAlarm(context, text, hours, schedule.requestCode, schedule.instance,
                        schedule.remoteConfigTextKey, skipScheduledNotifications);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the title for the current language. If it is missing or empty, it uses
     * ReminderNotifyModel's default for the key.
     */
    private static String getReminderText(String key, String defaultVersionOfText, Context context) {
        // Get the text for the current language
        Object objectFile = FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(context), key, defaultVersionOfText, ReminderNotifyModel[].class);

        ReminderNotifyModel reminderNotifyModel;

        if (objectFile != null) {
            reminderNotifyModel = (ReminderNotifyModel) objectFile;
        } else {
            reminderNotifyModel = ReminderNotifyModel.getDefault(key);
        }

        if (!StringUtils.isNullOrEmpty(reminderNotifyModel.getTitleText())) {
            return reminderNotifyModel.getTitleText();
        } else {
            return ReminderNotifyModel.getDefault(key).getTitleText();
        }
    }
}
