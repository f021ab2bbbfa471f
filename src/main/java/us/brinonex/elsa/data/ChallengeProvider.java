/*
 * Wraps the given preference in one WordADayPrefs when built and hands out that same instance on
 * every call.
 */
package us.brinonex.elsa.data;

import us.brinonex.elsa.prefs.Preference;

/**
 * Gives the screens the stored state of the word-a-day challenge.
 */
public class ChallengeProvider {
    private final WordADayPrefs wordADayPrefs;

    public ChallengeProvider(Preference preference) {
        this.wordADayPrefs = new WordADayPrefs(preference);
    }

    public WordADayPrefs getWordADayPrefs() {
        return wordADayPrefs;
    }
}
