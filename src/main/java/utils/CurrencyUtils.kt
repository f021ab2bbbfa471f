/*
 * Turns a currency code into its symbol for the default display locale.
 */
package utils

import java.util.Currency

object CurrencyUtils {
    /** The symbol of an ISO 4217 currency code, or the code itself when it is unknown. */
    @JvmStatic
    fun getCurrencySymbol(currencyCode: String?): String {
        // A null or empty code gives an empty string, whereas an unknown code comes back
        // unchanged.
        if (currencyCode.isNullOrEmpty()) return ""
        return try {
            Currency.getInstance(currencyCode).symbol
        } catch (e: IllegalArgumentException) {
            currencyCode
        }
    }
}
