/*
 * Rounds doubles to a fixed number of decimals through BigDecimal.
 */
package us.brinonex.elsa.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of double values.
 */
public class DoubleUtils {

    /**
     * Rounds half up to the given number of decimals, e.g. round(0.12345, 3) gives 0.123.
     */
    public static double round(double number, int scale) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return number;
        }
        // Double.toString gives the shortest decimal form, so 2.675 rounds up to 2.68 instead of
        // following its binary value down to 2.67.
        return new BigDecimal(Double.toString(number)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
