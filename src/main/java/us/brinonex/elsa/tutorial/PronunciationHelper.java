/*
 * Keeps two flags in a private preference file: whether the welcome intro and the "your turn"
 * prompt have been seen. Both start false, and the mark methods only ever set them to true.
 */
package us.brinonex.elsa.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which first-play prompts of the sound game the user has been through: the welcome
 * intro, the "your turn" prompt. Using the mic or moving on counts as having learnt the prompt.
 */
public class PronunciationHelper {
    private static final String PREFS_NAME = "pronunciation_helper";
    private static final String WELCOME_SHOWN = "welcome_shown";
    private static final String YOUR_TURN_SHOWN = "your_turn_shown";

    private final SharedPreferences prefs;

    public PronunciationHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isWelcomeShown() {
        return prefs.getBoolean(WELCOME_SHOWN, false);
    }

    public void markWelcomeShown() {
        prefs.edit().putBoolean(WELCOME_SHOWN, true).apply();
    }

    public boolean isYourTurnShown() {
        return prefs.getBoolean(YOUR_TURN_SHOWN, false);
    }

    /**
     * Using the mic marks only the "your turn" prompt; the welcome flag keeps its value.
     */
    public void markMicUsed() {
        prefs.edit().putBoolean(YOUR_TURN_SHOWN, true).apply();
    }

    /**
     * Moving on marks both prompts in one edit, so neither is shown again even if the mic was
     * never used.
     */
    public void markNextUsed() {
        prefs.edit().putBoolean(WELCOME_SHOWN, true).putBoolean(YOUR_TURN_SHOWN, true).apply();
    }
}
