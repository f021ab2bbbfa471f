/*
 * Keeps the challenge holder inside the preference's word-a-day data object, and the history as
 * one JSON string under its own key in the preference's prefs.
 */
package us.brinonex.elsa.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.WordADayData;
import us.brinonex.elsa.screens.word.a.day.WordADayChallengeHolder;
import us.brinonex.elsa.screens.word.a.day.WordADayHistoryItem;

/**
 * The day's challenge holder (kept in the preference's word-a-day data) and the history of played
 * words.
 */
public class WordADayPrefs {
    private static final String HISTORY = "word.a.day.history";

    private final Preference preference;
    private final Gson gson = new Gson();

    public WordADayPrefs(Preference preference) {
        this.preference = preference;
    }

    public WordADayChallengeHolder getChallengeHolder() {
        return preference.getWordADayData().getChallengeHolder();
    }

    public void saveChallengeHolder(WordADayChallengeHolder holder) {
        // Replaces the whole word-a-day data with a new object holding only this holder.
        preference.updateWordADayData(new WordADayData(holder));
    }

    /**
     * An absent key, or the string null that saving a null list writes, gives a new empty list, so
     * callers never get null.
     */
    public List<WordADayHistoryItem> getHistory() {
        String json = preference.getPrefs().getString(HISTORY, null);
        List<WordADayHistoryItem> items = json != null
                ? gson.<List<WordADayHistoryItem>>fromJson(json, new TypeToken<List<WordADayHistoryItem>>() {
        }.getType()) : null;
        return items != null ? items : new ArrayList<WordADayHistoryItem>();
    }

    public void saveHistory(List<WordADayHistoryItem> items) {
        // Writes the whole list at once, replacing the stored history.
        preference.getPrefs().edit().putString(HISTORY, gson.toJson(items)).apply();
    }
}
