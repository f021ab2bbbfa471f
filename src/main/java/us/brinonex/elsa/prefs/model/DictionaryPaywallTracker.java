/*
 * Immutable record of a day string, a time in milliseconds and a look-up count. Every field is
 * final and only getters exist, so recording another look-up means building a new instance.
 */
package us.brinonex.elsa.prefs.model;

/**
 * How many dictionary look-ups the user made on one day.
 */
public class DictionaryPaywallTracker {
    private final String currentDay;
    private final long currentTimeMillis;
    private final int count;

    public DictionaryPaywallTracker(String currentDay, long currentTimeMillis, int count) {
        this.currentDay = currentDay;
        this.currentTimeMillis = currentTimeMillis;
        this.count = count;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public int getCount() {
        return count;
    }
}
