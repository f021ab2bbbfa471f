/*
 * Keeps two running totals in the given preferences: the number of sessions played and the sum of
 * stars earned. Each result bumps both in one edit.
 */
package us.brinonex.elsa.screens.word.a.day;

import android.content.SharedPreferences;

/**
 * Counts the word-a-day sessions played and the stars they earned.
 */
public class WordADayStats {
    private static final String SESSION_COUNT = "word.a.day.session.count";
    private static final String TOTAL_STAR_COUNT = "word.a.day.total.star.count";

    private final SharedPreferences prefs;

    public WordADayStats(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Reads both current totals and writes the new ones in a single editor. For example, 3
     * sessions and 7 stars plus a 2-star result become 4 and 9. apply saves in the background, but
     * the in-memory values change at once, so the getters see the new totals straight away.
     */
    public void addResult(WordADayChallengeResult result) {
        prefs.edit()
                .putInt(SESSION_COUNT, getSessionCount() + 1)
                .putInt(TOTAL_STAR_COUNT, getTotalStarCount() + result.getStarsAchieved())
                .apply();
    }

    public int getSessionCount() {
        return prefs.getInt(SESSION_COUNT, 0);
    }

    public int getTotalStarCount() {
        return prefs.getInt(TOTAL_STAR_COUNT, 0);
    }
}
