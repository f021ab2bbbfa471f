/*
 * Immutable record of one word-of-the-day entry; the day is kept as the string it was given, with
 * no parsing or checking.
 */
package us.brinonex.elsa.screens.word.a.day;

/**
 * One played word of the day: the word, the day it was offered and whether it was finished.
 */
public class WordADayHistoryItem {
    private final String word;
    private final String day;
    private final boolean completed;

    public WordADayHistoryItem(String word, String day, boolean completed) {
        this.word = word;
        this.day = day;
        this.completed = completed;
    }

    public String getWord() {
        return word;
    }

    public String getDay() {
        return day;
    }

    public boolean isCompleted() {
        return completed;
    }
}
