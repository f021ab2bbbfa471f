/*
 * Keeps a capped, most-recent-first list of searched words as one JSON string under a single
 * preference key. getWords decodes that string into a new list on every call. addWord reads the
 * list, moves or inserts the word at the front, trims the list and writes it all back. Each call
 * is therefore a full read-modify-write of the stored list.
 */
package us.brinonex.elsa.prefs;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the user searched for, newest first, kept in the preference store. A word searched
 * again moves to the front instead of being stored twice.
 */
public class SearchHistory {
    private static final String SEARCH_HISTORY_KEY = "search.history.words";
    private static final int MAX_WORDS = 50;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public SearchHistory(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public List<String> getWords() {
        String json = prefs.getString(SEARCH_HISTORY_KEY, null);
        List<String> words = json == null ? null : gson.<List<String>>fromJson(json, new TypeToken<List<String>>(){}.getType());
        // A missing key or a JSON null both give an empty ArrayList, so callers always get a list
        // they can change.
        return words != null ? words : new ArrayList<String>();
    }

    public void addWord(String word) {
        if (word == null || word.trim().isEmpty()) {
            return;
        }
        List<String> words = getWords();
        // Matching is exact and the word is not trimmed, so " cat" and "cat" are kept as two
        // entries. Example: [b, a, c] plus "a" gives [a, b, c].
        words.remove(word);
        words.add(0, word);
        // With 50 stored words, adding a new one drops the oldest, which is the last entry.
        while (words.size() > MAX_WORDS) {
            words.remove(words.size() - 1);
        }
        prefs.edit().putString(SEARCH_HISTORY_KEY, gson.toJson(words)).apply();
    }
}
