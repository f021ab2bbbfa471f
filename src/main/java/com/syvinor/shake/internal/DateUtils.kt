package com.syvinor.shake.internal

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    @JvmStatic
    fun formatDisplayDate(dateString: String): String {
        try {
            val parser = SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val date = parser.parse(removeSubsecondDigits(dateString))
            return if (date != null) {
                val pattern = "d EEE, HH:mm"
                SimpleDateFormat(pattern, Locale.getDefault()).format(date)
            } else ""
        } catch (ex: Exception) {
            return ""
        }
    }

    @JvmStatic
    fun formatTimestamp(milliseconds: Long, timeZone: TimeZone = TimeZone.getTimeZone("UTC")): String {
        // Milliseconds and three zeros: the server's microsecond form, which sorts among its timestamps.
        val dbFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.US).apply {
            this.timeZone = timeZone
        }
        val db = Calendar.getInstance().apply {
            timeInMillis = milliseconds
        }
        val date = db.time
        return dbFormat.format(date)
    }

    /**
     * A stored event timestamp, as shown on the activity history's detail screens.
     */
    @JvmStatic
    fun formatTimestamp(timestamp: String): String = formatDisplayDate(timestamp)

    @JvmStatic
    fun parseTimestampMillis(dateString: String): Long {
        try {
            val parser = SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val date = parser.parse(removeSubsecondDigits(dateString))
            return date?.time ?: System.currentTimeMillis()
        } catch (e: ParseException) {
            return 0
        }
    }

    /**
     * Assumes the microsecond format: characters 22 to 24 are dropped, leaving milliseconds. Input
     * shorter than 25 characters fails and returns "", and null input also gives "".
     */
    fun removeSubsecondDigits(stringDate: String?): String {
        var dateTime = "";
        try {
            if (stringDate != null) {
                val length = stringDate.length;
                dateTime = StringBuilder(length - 3)
                    // Copy beginning of string
                    .append(stringDate, 0, 22)
                    // omit 3 characters (from 22 to 25), then copy timezone
                    .append(stringDate, 25, length)
                    .toString()
            }
            return dateTime;
        } catch (e: Exception) {
            return "";
        }
    }

    @JvmStatic
    fun currentTimestamp(): String {
        val calendar = Calendar.getInstance()

        return formatTimestamp(calendar.timeInMillis)
    }

    /**
     * SimpleDateFormat reads SSSSSS as a count of milliseconds rather than microseconds, which is
     * why removeSubsecondDigits exists and formatTimestamp writes its own pattern.
     */
    private const val TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ"
}
