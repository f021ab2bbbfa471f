package us.brinonex.elsa.utils;

import java.math.BigDecimal;

public class FloatUtils {

    /**
     * Divides by one million, so "2500000" gives 2.5. Returns null for empty or unparsable input.
     */
    public static Float getFloatFromMicros(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }

        try {
            return Float.valueOf(value) / (1000 * 1000);
        } catch (NumberFormatException e) {
        }

        return null;
    }

    public static Float round(float number, int scale) {
        // Float.toString avoids binary noise, so round(2.675f, 2) gives 2.68, not 2.67.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(number));
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    public static Double roundToDouble(Float number, int scale) {
        if (number == null) return null;

        BigDecimal bigDecimal = new BigDecimal(Float.toString(number));
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }
}
