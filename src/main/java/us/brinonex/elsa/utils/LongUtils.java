package us.brinonex.elsa.utils;

public class LongUtils {

    /**
     * Returns -1 for empty or unparsable input, which is indistinguishable from a parsed "-1".
     * Fractions are truncated, so "12.9 VND" gives 12.
     */
    public static long returnLong(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return -1;
        }

        value = value.replace("VND", "").trim();
        long returnLong;

        if (!StringUtils.isNullOrEmpty(value)) {
            try {
                Double convertedDouble = Double.parseDouble(value);
                returnLong = convertedDouble.longValue();
                return returnLong;
            } catch (NumberFormatException nfe) {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
