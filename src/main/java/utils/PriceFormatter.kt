/*
 * Formats amounts as locale-grouped numbers with no currency sign.
 */
package utils

import java.text.NumberFormat
import java.util.Locale

object PriceFormatter {
    /** The amount with two decimals, grouped as the locale writes numbers. */
    @JvmStatic
    fun formatPrice(locale: Locale?, amount: Double): String {
        val format = NumberFormat.getNumberInstance(locale ?: Locale.getDefault())
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2
        // For example, 1234.5 in Locale.US gives 1,234.50, and a null locale uses the default.
        return format.format(amount)
    }
}
