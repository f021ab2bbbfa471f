/*
 * Stores one flag in the given preferences saying whether the home tutorial has been shown. It
 * starts false and is only ever set to true.
 */
package us.brinonex.elsa.tutorial;

import android.content.SharedPreferences;

/**
 * Whether the home tutorial has been shown; until it has, the word-a-day popup waits.
 */
public class WordADayState {
    private static final String HOME_TUTORIAL_SHOWN_KEY = "home.tutorial.shown";

    private final SharedPreferences prefs;

    public WordADayState(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isShown() {
        return prefs.getBoolean(HOME_TUTORIAL_SHOWN_KEY, false);
    }

    public void markShown() {
        prefs.edit().putBoolean(HOME_TUTORIAL_SHOWN_KEY, true).apply();
    }
}
