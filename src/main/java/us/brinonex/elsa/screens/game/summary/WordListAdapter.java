/*
 * Binds search result rows for a list view from the word list given at construction. Each bind
 * sets every part of the row afresh, because rows are reused through convertView. Otherwise a row
 * would keep the previous word's header, underline, retry state or click target. The header
 * compares each word with the one before it, so the list must already be in the order the headers
 * should follow.
 */
package us.brinonex.elsa.screens.game.summary;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.data.words.Word;

/**
 * Rows of words found by a search: a capital-letter header where the first letter changes (with
 * showAlphabetHeaders), the word with the searched text underlined, a play icon that plays the word's
 * audio, and the retry icon only with showRetry.
 */
public class WordListAdapter extends ArrayAdapter<Word> {
    private final Activity activity;
    private final AudioPlayer audioPlayer;
    private final int itemLayoutId;
    private final List<Word> words;
    private final boolean showAlphabetHeaders;
    private final String highlightText;
    private final boolean showRetry;

    public WordListAdapter(Activity activity, AudioPlayer audioPlayer, int itemLayoutId, List<Word> words,
                           boolean showAlphabetHeaders, String highlightText, boolean showRetry) {
        super(activity, itemLayoutId, words);
        this.activity = activity;
        this.audioPlayer = audioPlayer;
        this.itemLayoutId = itemLayoutId;
        this.words = words;
        this.showAlphabetHeaders = showAlphabetHeaders;
        this.highlightText = highlightText;
        this.showRetry = showRetry;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(itemLayoutId, parent, false);
        final Word word = words.get(position);
        String text = word.getWord();

        TextView header = row.findViewById(R.id.alphabet_text);
        String letter = letterOf(text);
        // With apple, avocado and banana, rows 0 and 2 get a header and row 1 does not, since its
        // letter matches row 0's.
        boolean newLetter = position == 0 || !letter.equals(letterOf(words.get(position - 1).getWord()));
        header.setVisibility(showAlphabetHeaders && newLetter ? View.VISIBLE : View.GONE);
        header.setText(letter);

        TextView exercise = row.findViewById(R.id.exercise);
        exercise.setText(text, TextView.BufferType.SPANNABLE);
        // The search ignores case and underlines only the first match: with "an" in "Banana" the
        // span covers characters 1 and 2. Both highlightText and the word are dereferenced, so
        // neither may be null.
        int start = text.toLowerCase(Locale.ENGLISH).indexOf(highlightText.toLowerCase(Locale.ENGLISH));
        if (!highlightText.isEmpty() && start >= 0) {
            ((Spannable) exercise.getText()).setSpan(new UnderlineSpan(), start, start + highlightText.length(), 0);
        }

        row.findViewById(R.id.retry).setVisibility(showRetry ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.exercise_play_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File audio = new File(word.getAudioPath());
                if (audio.exists()) {
                    audioPlayer.play(audio, null);
                }
            }
        });
        return row;
    }

    private static String letterOf(String text) {
        // An empty word gives an empty letter, which equals the letter of other empty words, so
        // they share one header.
        return text.isEmpty() ? "" : text.substring(0, 1).toUpperCase(Locale.ENGLISH);
    }
}
