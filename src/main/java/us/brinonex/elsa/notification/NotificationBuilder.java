package us.brinonex.elsa.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.firebase.model.ReminderNotifyModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

public class NotificationBuilder {
    public static final String NOTIFICATION_TIME_9_PM = "9 PM";
    public static final int NOTIFICATION_9_PM = 21;
    private final Context context;
    private final AlarmManager alarmManager;
    private Preference preference;

    public class HourMinute {
        private final String displayTime;
        private final int hour;

        public HourMinute(String displayTime, int hour) {
            this.displayTime = displayTime;
            this.hour = hour;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public int getHour() {
            return hour;
        }
    }

    public enum NotificationCategory {
        CREATE_NOTIFICATION,
        CANCEL_NOTIFICATION
    }

    public NotificationBuilder(Context context) {
        this.context = context;
        // The shared preference may be absent early in start-up, so a local one is made instead.
        preference = GlobalContext.get(GlobalContext.PREFS);
        // Fall back to a fresh Preference when the global one is missing
        if (preference == null) {
            preference = new Preference(context);
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Removes the app's notifications from the status bar; scheduled reminders stay.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Lets the user pick the reminder's hour; the current schedule keeps its interval.
     */
    public void showEditDialog() {
        if (!(context instanceof android.app.Activity) || preference == null) {
            return;
        }
        final List<HourMinute> hours = getNotificationHourList();
        String[] labels = new String[hours.size()];
        for (int i = 0; i < hours.size(); i++) {
            labels[i] = hours.get(i).getDisplayTime();
        }
        final NotificationInterval interval = preference.getNotificationInterval();
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, getSelectedIndex(preference.getNotificationTimeHour()), (dialog, which) -> {
                    updateNotification(interval != null ? interval.getInterval() : NotificationInterval.DAILY.getInterval(),
                            hours.get(which).getHour(), 0, true);
                    dialog.dismiss();
                })
                .show();
    }

    public void updateNotification(String schedule, int hour, int minute, boolean showToast) {
        applySchedule(schedule, hour, minute, false, showToast);
    }

    /**
     * Passes empty text and key; only the interval and request codes matter for cancelling.
     */
    public void cancelNotiication() {
        scheduleAlarms(buildNotification(""), "", NotificationCategory.CANCEL_NOTIFICATION, 0, 0);
    }

    /**
     * Turns a 0 to 23 hour into 12-hour text. Examples: 0 and 5 give "12:05 AM", 13 and 7 give
     * "1:07 PM", 12 stays "12" with PM. An hour of 24 gives "12" with AM. The suffix is added only
     * when isPm is true.
     */
    public String getFormattedTime(int hour, int minute, boolean isPm) {
        String formattedHour = "AM";
        if (hour < 12) {
            if (hour == 0) {
                hour = 12;
            }
        } else {
            if (hour != 24) {
                formattedHour = "PM";
            }
            if (hour != 12) {
                hour = hour - 12;
            } else {
                hour = 12;
            }
        }

        // Pads minutes below 10 with a zero, so 9 gives ":09".
        String content = hour + ":" + (minute < 10 ? "0" : "") + minute;
        if (isPm) {
            content += " " + formattedHour;
        }
        return content;
    }

    /**
     * Entries are in hour order, so the list index equals the hour.
     */
    public List<HourMinute> getNotificationHourList() {
        List<HourMinute> hourList = new ArrayList<>();
        hourList.add(new HourMinute("12 AM", 0));
        hourList.add(new HourMinute("1 AM", 1));
        hourList.add(new HourMinute("2 AM", 2));
        hourList.add(new HourMinute("3 AM", 3));
        hourList.add(new HourMinute("4 AM", 4));
        hourList.add(new HourMinute("5 AM", 5));
        hourList.add(new HourMinute("6 AM", 6));
        hourList.add(new HourMinute("7 AM", 7));
        hourList.add(new HourMinute("8 AM", 8));
        hourList.add(new HourMinute("9 AM", 9));
        hourList.add(new HourMinute("10 AM", 10));
        hourList.add(new HourMinute("11 AM", 11));
        hourList.add(new HourMinute("12 PM", 12));
        hourList.add(new HourMinute("1 PM", 13));
        hourList.add(new HourMinute("2 PM", 14));
        hourList.add(new HourMinute("3 PM", 15));
        hourList.add(new HourMinute("4 PM", 16));
        hourList.add(new HourMinute("5 PM", 17));
        hourList.add(new HourMinute("6 PM", 18));
        hourList.add(new HourMinute("7 PM", 19));
        hourList.add(new HourMinute("8 PM", 20));
        hourList.add(new HourMinute(NOTIFICATION_TIME_9_PM, 21));
        hourList.add(new HourMinute("10 PM", 22));
        hourList.add(new HourMinute("11 PM", 23));
        return hourList;
    }

    /**
     * Returns the last index whose hour matches, or 0 (the 12 AM entry) when none does, such as
     * for an hour outside 0 to 23.
     */
    public int getSelectedIndex(int hour) {
        int position = 0;
        List<HourMinute> hourList = getNotificationHourList();
        for (int i = 0; i < hourList.size(); i++) {
            if (hourList.get(i).getHour() == hour) {
                position = i;
            }
        }
        return position;
    }

    public void reScheduleNotification(boolean showToast) {
        // Nothing is scheduled until an interval has been saved.
        if (preference != null && preference.getNotificationInterval() != null) {
            // Marks the call as a reschedule and shows the toast only when asked.
            applySchedule(preference.getNotificationInterval().getInterval(), preference.getNotificationTimeHour(), preference.getNotificationTimeMinute(), true, showToast);
        }
    }

    /**
     * Cancels first, using the interval still stored in preferences, so alarms of the old schedule
     * are cleared before the new interval is saved. Reversing these steps would leave the old
     * days' alarms running.
     */
    private void applySchedule(String schedule, int hour, int minute, boolean reSchedule, boolean showToast) {
        if (preference == null) {
            return;
        }
        cancelNotiication();
        preference.updateNotificationInterval(NotificationInterval.fromInterval(schedule));
        preference.updateNotificationTimeHour(hour);
        preference.updateNotificationTimeMinute(minute);

        String notificationText;
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String notificationJSON;
        if (remoteConfig != null) {
            notificationJSON = remoteConfig.getString("notify_daily_v1");
        } else {
            //Default json
            notificationJSON = "[{\"lang\":\"en\",\"title_text\": \"Hey you! Time to practice English. Only 10 minutes! \"},  {\"lang\":\"vi\",\"title_text\": \"Tiếng Anh nói thạo, kiến tạo thành công. Cùng luyện tập với Lumo thôi!\"}]";

        }
        // Covers an empty remote value as well as a missing config, so parsing always gets the
        // built-in two-language list.
        if(StringUtils.isNullOrEmpty(notificationJSON)) {
            notificationJSON = "[{\"lang\":\"en\",\"title_text\": \"Hey you! Time to practice English. Only 10 minutes! \"},  {\"lang\":\"vi\",\"title_text\": \"Tiếng Anh nói thạo, kiến tạo thành công. Cùng luyện tập với Lumo thôi!\"}]";
        }


        ReminderNotifyModel reminderNotifyModel = (ReminderNotifyModel) FirebaseJsonUtil.getObjectByLang(
                LocaleHelper.getLanguage(context),
                "notify_daily_v1",
                notificationJSON,
                ReminderNotifyModel[].class);
        // A missing language entry or one with an empty title both fall back to the default model
        // for the same key.
        if (reminderNotifyModel != null) {
            if (StringUtils.isNullOrEmpty(reminderNotifyModel.getTitleText())) {
                reminderNotifyModel = ReminderNotifyModel.getDefault("notify_daily_v1");
            }
            notificationText = reminderNotifyModel.getTitleText();
        } else {
            reminderNotifyModel = ReminderNotifyModel.getDefault("notify_daily_v1");
            notificationText = reminderNotifyModel.getTitleText();
        }


        scheduleAlarms(buildNotification(notificationText), "notify_daily_v1",
                NotificationCategory.CREATE_NOTIFICATION, hour, minute);

        // Only new schedules are recorded in analytics; reschedules pass reSchedule as true and
        // are skipped.
        if (!reSchedule && GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null){
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordLocalNotificationAdded(
                    notificationText, getFormattedTime(hour, minute, true), preference.getNotificationInterval());
        }

        if (showToast) {
            // The toast always shows the whole hour, with minutes forced to 0, while the alarm
            // uses the real minute.
            AlertUtils.showToast("Added Notification at " + getFormattedTime(hour, 0, true));
        }
    }

    private Notification buildNotification(String text) {
        Notification.Builder notificatinBuilder = ReminderNotificationFactory.createBuilder(context, text);
        Notification notification = notificatinBuilder.build();
        return notification;
    }

    private void scheduleAlarms(Notification notification, String firebaseKey, NotificationCategory category, int hour, int minute) {
        if (preference == null) {
            return;
        }

        // With no stored interval there is no set of request codes to use, so nothing is created
        // or cancelled.
        final NotificationInterval interval = preference.getNotificationInterval();
        if (interval == null) {
            return;
        }

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The same extras are used for every weekday alarm; only the request code tells them
        // apart.
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification.type", interval.getInterval());
        notificationIntent.putExtra("notification.firebase.key", firebaseKey);
        notificationIntent.putExtra("scheduled.hour", getFormattedTime(hour, minute, true));

        // Sets auto-cancel so the notification is dismissed when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Calendar calendar = Calendar.getInstance();
        // Only a create needs the real trigger time; a cancel just needs matching PendingIntents,
        // so the current time is left unused there.
        if (category != NotificationCategory.CANCEL_NOTIFICATION) {
            calendar = getCalendarAtTime(hour, minute);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        if (alarmManager == null) {
            return;
        }

        switch (interval) {

            case DAILY:
                // Request codes are reused across intervals (1 and 3 appear in three cases), so a
                // cancel only clears the alarms of the interval that is currently stored.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntent.cancel();
                    alarmManager.cancel(pendingIntent);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                }
                break;

            case MON_WEDS_AND_FRI:
                PendingIntent pendingIntentMon = PendingIntent.getBroadcast(context, 1, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentMon.cancel();
                    alarmManager.cancel(pendingIntentMon);
                } else {
                    // The weekly start is the first Monday on or after the next occurrence of the
                    // chosen time, so it never lies in the past.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.MONDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentMon);
                }

                PendingIntent pendingIntentWes = PendingIntent.getBroadcast(context, 3, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentWes.cancel();
                    alarmManager.cancel(pendingIntentWes);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.WEDNESDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentWes);
                }

                PendingIntent pendingIntentFri = PendingIntent.getBroadcast(context, 5, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentFri.cancel();
                    alarmManager.cancel(pendingIntentFri);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.FRIDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentFri);
                }
                break;

            case TUES_AND_THURS:
                PendingIntent pendingIntentTue = PendingIntent.getBroadcast(context, 1, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentTue.cancel();
                    alarmManager.cancel(pendingIntentTue);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.TUESDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentTue);
                }

                PendingIntent pendingIntentThu = PendingIntent.getBroadcast(context, 3, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentThu.cancel();
                    alarmManager.cancel(pendingIntentThu);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.THURSDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentThu);
                }
                break;

            case WEEKENDS:
                PendingIntent pendingIntentSat = PendingIntent.getBroadcast(context, 1, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentSat.cancel();
                    alarmManager.cancel(pendingIntentSat);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.SATURDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentSat);
                }

                PendingIntent pendingIntentSun = PendingIntent.getBroadcast(context, 3, notificationIntent, 0);
                if (category == NotificationCategory.CANCEL_NOTIFICATION) {
                    pendingIntentSun.cancel();
                    alarmManager.cancel(pendingIntentSun);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextDayOfWeek(calendar, Calendar.SUNDAY).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntentSun);
                }
                break;
        }
    }

    private Calendar nextDayOfWeek(Calendar calendar, int day) {
        // Works on a copy, so the shared calendar keeps its date for the next weekday lookup in
        // the same case.
        Calendar calendarCopy = Calendar.getInstance();
        calendarCopy.setTimeInMillis(calendar.getTimeInMillis());
        // Walks forward one day at a time until the weekday matches, at most six steps, and
        // returns the start date itself when it already matches. Example: a Thursday base with
        // Monday asked for ends four days later.
        while (calendarCopy.get(Calendar.DAY_OF_WEEK) != day) {
            calendarCopy.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendarCopy;
    }

    /**
     * Keeps today's date and only moves the clock, so a time earlier than now yields a moment in
     * the past. Milliseconds are not reset.
     */
    private Calendar getCalendarAtTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

}
