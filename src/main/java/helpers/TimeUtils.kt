/*
 * Splits milliseconds into days, hours, minutes and seconds for display.
 */
package helpers

/**
 * Splits a duration into whole days, hours, minutes and seconds.
 */
object TimeUtils {

    class TimeParts(private val millis: Long) {
        fun days(): Long = millis / 86_400_000L

        /**
         * Each part first removes the larger units, so 90,061,000 ms gives 1 day, 1 hour, 1 minute
         * and 1 second.
         */
        fun hours(): Long = millis % 86_400_000L / 3_600_000L

        fun minutes(): Long = millis % 3_600_000L / 60_000L

        fun seconds(): Long = millis % 60_000L / 1000L
    }

    /**
     * Null for a negative duration.
     */
    @JvmStatic
    fun splitMillis(millis: Long): TimeParts? = if (millis < 0) null else TimeParts(millis)
}
