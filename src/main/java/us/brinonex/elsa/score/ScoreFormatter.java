package us.brinonex.elsa.score;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Formats scores and percentages for display. Non-positive inputs give fixed placeholders instead
 * of formatted numbers.
 */
public class ScoreFormatter {
    /**
     * Sorted by threshold so floorEntry picks the largest unit not above a count. The thresholds
     * stay within long range, since 1e18 is below Long.MAX_VALUE.
     */
    private static final NavigableMap<Long, String> unitSuffixes = new TreeMap<Long, String>() {{
        put(1_000L, "k");
        put(1_000_000L, "M");
        put(1_000_000_000L, "G");
        put(1_000_000_000_000L, "T");
        put(1_000_000_000_000_000L, "P");
        put(1_000_000_000_000_000_000L, "E");
    }};

    public static String formatPercentage(float value, boolean withPercentageSymbol, boolean withDecimalPlace) {
        String percentSymbol = "%";
        // Zero and negatives both print as "0", so a negative value is never shown.
        if (value <= 0) {
            return "0" + (withPercentageSymbol ? percentSymbol : "");
        }

        try {
            // Locale.US fixes the separators whatever the device locale is, e.g. 1234.567 with two
            // decimals gives "1,234.57".
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(withDecimalPlace ? 2 : 0);
            return numberFormat.format(value) + (withPercentageSymbol ? "%" : "");
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(value) + (withPercentageSymbol ? percentSymbol : "");
        }
    }

    /**
     * Counts below 1000 print as they are. Larger counts get one decimal of the unit at most, and
     * the extra digits are cut off, not rounded: 1599 gives "1.5k", 2000 gives "2k", and 150000
     * gives "150k".
     */
    public static String formatScore(long count) {
        // A zero or negative count shows as a dash rather than a number.
        if (count <= 0) {
            return "-";
        }
        if (count < 1000) {
            return Long.toString(count);
        }

        Map.Entry<Long, String> e = unitSuffixes.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        // Tenths of the unit. For "k" the step is 100, so 1500 / 100 gives 15, read as 1.5.
        Long step = divideBy / 10L;
        Long result = count / step;
        // A decimal is kept only below ten units and only when the tenth digit is not zero. From
        // ten units up the tenths are dropped by integer division.
        boolean roundDown = result < 100 && (result / 10.0) != (result / 10);

        return roundDown ? (result / 10.0) + suffix : (result / 10) + suffix;
    }

    /**
     * A null or non-positive value gives 0. Other values round half up, e.g. 59.5 gives 60.
     */
    public static int getRoundedPercentage(Float percentage) {
        if (percentage == null || percentage <= 0) {
            return 0;
        }
        try {
            return Math.round(percentage);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A null value shows "N/A". Other values are narrowed to float and shown with a percent sign.
     */
    public static String getRoundedStringPercent(Double percentage) {
        return percentage == null ? "N/A" : getRoundedStringPercent(percentage.floatValue(), true);
    }

    public static String getRoundedStringPercent(float percentage) {
        return getRoundedStringPercent(percentage, true);
    }

    public static String getRoundedStringPercent(float percentage, boolean withPercentageSymbol) {
        String percentSymbol = "%";
        if (percentage <= 0) {
            return "0" + (withPercentageSymbol ? percentSymbol : "");
        }

        try {
            return Math.round(percentage) + (withPercentageSymbol ? percentSymbol : "");
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(percentage) + (withPercentageSymbol ? percentSymbol : "");
        }
    }

    /**
     * Caller must pass a non-null value. The null check is made only after unboxing, so null
     * throws here.
     */
    public static int getRoundedPercentage(Double percentage) {
        if (percentage <= 0) {
            return 0;
        }
        try {
            return Long.valueOf(Math.round(percentage)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
