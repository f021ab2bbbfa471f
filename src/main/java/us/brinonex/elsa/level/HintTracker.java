/*
 * Records per level which numbered hints were shown, under one boolean key per hint built from the
 * category string, level id and hint number. The store is chosen once in the constructor: the
 * bound preference store if the lookup returns one, otherwise a set that lives and dies with this
 * object.
 */
package us.brinonex.elsa.level;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/**
 * Which numbered hints of each level the user has already been shown. The marks are kept in the
 * preference store when one is bound, else only while the tracker lives.
 */
public class HintTracker {
    private static final String PREFIX = "level.hint.shown.";
    private static final int MAX_HINTS = 8;

    private final SharedPreferences prefs;
    private final Set<String> shownInMemory = new HashSet<>();

    public HintTracker() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        this.prefs = preference != null ? preference.getPrefs() : null;
    }

    /**
     * For LOVE, level 3, hint 2 the key is "level.hint.shown.love.3.2"; a null category gives
     * "level.hint.shown..3.2".
     */
    private static String key(LevelCategory category, int levelId, int hint) {
        return PREFIX + (category != null ? category.getCategory() : "") + "." + levelId + "." + hint;
    }

    public boolean isHintShown(LevelCategory category, int levelId, int hint) {
        String key = key(category, levelId, hint);
        return prefs != null ? prefs.getBoolean(key, false) : shownInMemory.contains(key);
    }

    public void markHintShown(LevelCategory category, int levelId, int hint) {
        String key = key(category, levelId, hint);
        if (prefs != null) {
            // apply writes to disk in the background, but the value is visible to isHintShown at
            // once.
            prefs.edit().putBoolean(key, true).apply();
        } else {
            shownInMemory.add(key);
        }
    }

    /**
     * The word art game's name for markHintShown.
     */
    public void setHintShown(LevelCategory category, int levelId, int hint) {
        markHintShown(category, levelId, hint);
    }

    /**
     * Forgets every hint of the level, so they show again.
     */
    public void resetHints(LevelCategory category, int levelId) {
        // Clears hints 0 through MAX_HINTS - 1 only, so a mark for a higher hint number stays; all
        // removals go out in one apply.
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
        for (int hint = 0; hint < MAX_HINTS; hint++) {
            String key = key(category, levelId, hint);
            if (editor != null) {
                editor.remove(key);
            } else {
                shownInMemory.remove(key);
            }
        }
        if (editor != null) {
            editor.apply();
        }
    }
}
