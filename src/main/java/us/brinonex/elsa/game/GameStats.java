/*
 * Keeps three values per level in the given SharedPreferences, each under a prefix plus a level
 * key: the open start time, the play count and the total play time.
 */
package us.brinonex.elsa.game;

import android.content.SharedPreferences;

import us.brinonex.elsa.level.LevelCategory;

/**
 * Records when each level's game starts and ends, and adds the time played to the level's total.
 */
public class GameStats {
    private static final String START_PREFIX = "game.stats.start.";
    private static final String TOTAL_PREFIX = "game.stats.total.";
    private static final String PLAYS_PREFIX = "game.stats.plays.";

    private final SharedPreferences prefs;

    public GameStats(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Example: category string lesson and id 5 give lesson.5; a null category gives .5.
     */
    private static String levelKey(LevelCategory category, int levelId) {
        return (category != null ? category.getCategory() : "") + "." + levelId;
    }

    public void recordGameStart(LevelCategory category, int levelId, long timeMillis) {
        String key = levelKey(category, levelId);
        // The count goes up at start, so plays that never ended still count, and a new start
        // overwrites an open one.
        prefs.edit()
                .putLong(START_PREFIX + key, timeMillis)
                .putInt(PLAYS_PREFIX + key, getPlayCount(category, levelId) + 1)
                .apply();
    }

    /**
     * Adds the time since the recorded start to the level's total; does nothing without a start.
     */
    public void recordGameEnd(LevelCategory category, int levelId, long timeMillis) {
        String key = levelKey(category, levelId);
        long start = prefs.getLong(START_PREFIX + key, -1L);
        // A missing start reads as -1; an end earlier than the start returns without removing the
        // start.
        if (start < 0 || timeMillis < start) {
            return;
        }
        // Example: start 1000, end 4500 and total 2000 make 5500. The start is removed, so a
        // second end call does nothing.
        prefs.edit()
                .putLong(TOTAL_PREFIX + key, getTotalPlayTimeMillis(category, levelId) + (timeMillis - start))
                .remove(START_PREFIX + key)
                .apply();
    }

    private int getPlayCount(LevelCategory category, int levelId) {
        return prefs.getInt(PLAYS_PREFIX + levelKey(category, levelId), 0);
    }

    private long getTotalPlayTimeMillis(LevelCategory category, int levelId) {
        return prefs.getLong(TOTAL_PREFIX + levelKey(category, levelId), 0L);
    }
}
