/*
 * Sums the items' micro prices and compares them with the bundle's price.
 */
package pricing

import purchase.ProductDetails
import kotlin.math.roundToInt

/**
 * Compares a bundle's price with buying its items one by one.
 */
class SavingsCalculator {
    /**
     * Returns the items' full price (in currency units) and the percent the bundle saves on it,
     * or (0.0, 0) when there is nothing to compare.
     */
    fun calculate(items: List<ProductDetails>?, bundlePriceMicros: Long): Pair<Double, Int> {
        // A null or empty list gives 0, which returns the no-comparison pair.
        val fullMicros = items?.sumOf { it.getPriceAmountMicros() } ?: 0L
        // A bundle that costs as much as its items or more saves nothing.
        if (fullMicros <= 0L || bundlePriceMicros >= fullMicros) {
            return Pair(0.0, 0)
        }
        // With items of 2_990_000 and 1_990_000 micros, the full price is 4_980_000. A bundle at
        // 3_990_000 saves 990_000, which is 19.88 percent and rounds to 20; the full price
        // returned is 4.98.
        val percent = ((fullMicros - bundlePriceMicros) * 100.0 / fullMicros).roundToInt()
        return Pair(fullMicros / 1_000_000.0, percent)
    }
}
