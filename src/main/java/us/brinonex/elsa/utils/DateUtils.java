/*
 * Formats epoch milliseconds into fixed text patterns, reads server date texts back into
 * milliseconds, and does day and countdown arithmetic on the results. Every formatter is built
 * fresh with Locale.US, so digits and English day and month names do not follow the device
 * language, and the device's default time zone applies except where a pattern ends in a literal Z.
 * The private parse helper is shared by every method that takes date text. Each caller checks
 * parse's -1 result to pick its own fallback: null, the text unchanged, 0, -1 or an open bound.
 * startOfDay truncates to local midnight and underlies the day counts and same-day checks.
 */
package us.brinonex.elsa.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date formats and day arithmetic, all in the device's time zone.
 */
public class DateUtils {
    private static final String YMD = "yyyy-MM-dd";
    private static final String YMD_NON_SEPARATED = "yyyyMMdd";
    private static final String YMDT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String YMDT_NON_SEPARATED = "yyyyMMdd'T'HHmmss";
    private static final String READABLE_DAY = "EEE";
    private static final String READABLE_DAY_MONTH_DATE = "EEEE, MMMM d";
    private static final String DISPLAY_DATE = "dd/MM/yyyy";

    /**
     * A new formatter on every call, because a SimpleDateFormat carries mutable parse and format
     * state and cannot be shared across threads.
     */
    private static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" (optionally with milliseconds and a trailing "Z" for UTC),
     * "yyyyMMdd'T'HHmmss" or "yyyy-MM-dd"; returns -1 when the text is none of these.
     */
    private static long parse(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return -1L;
        }
        // Order matters: DateFormat.parse(String) only has to match a leading part of the text, so
        // a shorter pattern tried first would accept a longer text and silently drop its time or
        // its Z. Text ending in seconds plus Z fails the first pattern and is read by the second
        // in UTC.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS", YMDT, "yyyy-MM-dd HH:mm:ss", YMDT_NON_SEPARATED, YMD};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so an out-of-range field such as month 13 fails instead of rolling over
            // into the next year.
            format.setLenient(false);
            // Only the literal-Z patterns are read as UTC; all others are read in the device zone.
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1L;
    }

    public static String getYMD(long timeMillis) {
        return format(YMD, timeMillis);
    }

    public static String getYMDFormat(long timeMillis) {
        return format(YMD, timeMillis);
    }

    public static String getYMDNonSeparatedFormat(long timeMillis) {
        return format(YMD_NON_SEPARATED, timeMillis);
    }

    public static String getYMDTFormat(long timeMillis) {
        return format(YMDT, timeMillis);
    }

    public static String getYMDTNonSeparatedFormat(long timeMillis) {
        return format(YMDT_NON_SEPARATED, timeMillis);
    }

    /**
     * Reads a server date text (ISO or "yyyyMMdd'T'HHmmss"); null when it cannot be read.
     */
    public static Date getYMDTNonSeparatedFormat(String dateText) {
        long timeMillis = parse(dateText);
        return timeMillis < 0 ? null : new Date(timeMillis);
    }

    public static String getReadableDayFormat(long timeMillis) {
        return format(READABLE_DAY, timeMillis);
    }

    public static String getReadableDayMonthDateFormat(long timeMillis) {
        return format(READABLE_DAY_MONTH_DATE, timeMillis);
    }

    public static String formatDate(long timeMillis) {
        return format(DISPLAY_DATE, timeMillis);
    }

    /**
     * Rewrites a server date text as a display date; returns the text unchanged when it cannot
     * be read.
     */
    /**
     * The month's name (1 = January) in the app's language.
     */
    public static String getLocalizedMonth(int month, android.content.Context context) {
        // The Calendar starts at the current moment. Day 1 keeps a short month from rolling over,
        // for example month 2 asked for while today is the 30th. month - 1 is needed because
        // Calendar months count from 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        // The month name follows the app's chosen locale, not the fixed US locale used by the
        // other formats.
        return new SimpleDateFormat("MMMM", LocaleHelper.getAppLocale()).format(calendar.getTime());
    }

    public static String formatDate(long timeMillis, String pattern) {
        // Unlike the fixed formats above, this one uses the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The English ordinal suffix of a day of the month: "st" for 1, "nd" for 2, "th" for 11.
     */
    public static String getDayOfMonthSuffix(int day) {
        // 11, 12 and 13 break the last-digit rule: 11 gives "th", not "st".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        // The last digit decides the rest, e.g. 22 % 10 = 2 gives "nd", 23 gives "rd", 31 gives
        // "st" and 20 gives "th".
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String formatDateString(String dateText) {
        long timeMillis = parse(dateText);
        // Unreadable text is passed through as it came, so the screen still shows the raw server
        // value.
        return timeMillis < 0 ? dateText : formatDate(timeMillis);
    }

    public static String getToday() {
        return getYMDFormat(System.currentTimeMillis());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Whole calendar days from the first time to the second (negative when the second is earlier).
     */
    public static int getDaysPassed(long fromMillis, long toMillis) {
        // Both ends are moved to local midnight first, so 23:50 and 00:10 on the next day count as
        // 1. Math.round absorbs days of 23 or 25 hours around daylight-saving changes: 23/24 ≈
        // 0.96 rounds to 1.
        return (int) Math.round((startOfDay(toMillis) - startOfDay(fromMillis)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Whole days between two date texts; 0 when either cannot be read.
     */
    public static int getDaysBetween(String fromDate, String toDate) {
        long from = parse(fromDate);
        long to = parse(toDate);
        // 0 here covers both an unreadable text and two texts on the same day.
        return from < 0 || to < 0 ? 0 : getDaysPassed(from, to);
    }

    /**
     * Milliseconds from the given timestamp until the end time; -1 when none is left.
     */
    public static long getRemainingTime(long endMillis, long nowMillis) {
        long left = endMillis - nowMillis;
        // An end exactly equal to now also gives -1.
        return left > 0 ? left : -1L;
    }

    public static int getHoursExpired(long sinceMillis) {
        // Conversion truncates toward zero, so 89 minutes gives 1. A since-time in the future
        // gives a negative count.
        return (int) TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - sinceMillis);
    }

    /**
     * Whole days from the date text until now; -1 when the text cannot be read.
     */
    public static int getDaysExpired(String dateText) {
        long timeMillis = parse(dateText);
        // A date in the future gives a negative count, e.g. tomorrow gives -1.
        return timeMillis < 0 ? -1 : getDaysPassed(timeMillis, System.currentTimeMillis());
    }

    public static boolean isSameDay(long firstMillis, long secondMillis) {
        return startOfDay(firstMillis) == startOfDay(secondMillis);
    }

    /**
     * True when now lies between the start and end date texts; a text that cannot be read leaves
     * that side open.
     */
    public static boolean isDateValid(String startDate, String endDate, long nowMillis) {
        long start = parse(startDate);
        long end = parse(endDate);
        // Both bounds are inclusive. A date-only end text parses to local midnight at the start of
        // that day, so later that same day now is already past it.
        return (start < 0 || nowMillis >= start) && (end < 0 || nowMillis <= end);
    }

    /**
     * Milliseconds left until the end date text, 0 when it has passed or cannot be read.
     */
    public static long getDiscountExpireTimeInMillis(String endDate, long nowMillis) {
        long end = parse(endDate);
        // Clamped at 0, so a passed end and an unreadable one give the same result.
        return end < 0 ? 0L : Math.max(0L, end - nowMillis);
    }

    private static long startOfDay(long timeMillis) {
        // Calendar.getInstance uses the default zone and locale, so "day" means the device's local
        // day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A countdown as "HH:mm:ss"; with showDays, whole days come first as "Nd ".
     */
    public static String formatDuration(long millis, boolean showDays) {
        // Sub-second parts are dropped and negative input is clamped to zero. For example,
        // 90061000 ms is 90061 s: 1 day, then 3661 s left gives 1 hour, 61 s gives 1 minute and 1
        // second.
        long totalSeconds = Math.max(0L, millis / 1000L);
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        if (!showDays) {
            // Without showDays the days fold into the hours, so the same input reads "25:01:01"
            // instead of "1d 01:01:01".
            hours += days * 24L;
        }
        // Taking minutes from totalSeconds % 3600 ignores whole hours and days alike, so it needs
        // no adjustment for the folding above.
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return showDays && days > 0 ? days + "d " + time : time;
    }

    /**
     * True when the time, given in epoch seconds (as in an "Expires=" url parameter), has passed;
     * an unreadable time counts as expired.
     */
    public static boolean isExpired(String epochSeconds) {
        try {
            // The value is whole seconds and is scaled to milliseconds. trim allows surrounding
            // spaces, and a null text lands in the NullPointerException branch below.
            return System.currentTimeMillis() >= Long.parseLong(epochSeconds.trim()) * 1000L;
        } catch (NumberFormatException | NullPointerException e) {
            return true;
        }
    }
}
