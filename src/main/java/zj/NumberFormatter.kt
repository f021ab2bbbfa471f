/*
 * Parses trimmed text as a Long and prints it with US grouping, so the separator is always a
 * comma.
 */
package zj

import java.text.NumberFormat
import java.util.Locale

/**
 * Whole numbers with grouping separators, e.g. "12345" as "12,345"; text that is no whole number
 * is returned as it is.
 */
object NumberFormatter {
    @JvmStatic
    fun format(number: String?): String {
        // Null input gives an empty string. Text outside the Long range makes toLongOrNull return
        // null, so it also comes back unchanged.
        val value = number?.trim()?.toLongOrNull() ?: return number ?: ""
        return NumberFormat.getIntegerInstance(Locale.US).format(value)
    }
}
