/*
 * Shows a sentence as spannable text and lays spans over parts of it that are given as
 * WordStressMarker index ranges. gameType, set by setup, decides which pair of indexes a marker
 * supplies: word bounds for a sentence stress game, the marker's own bounds otherwise.
 * showStressMarkers adds bold and green spans on HIGH markers. showResultMarkers adds colour spans
 * and records the markers it coloured, and getMarkerX gives their first-letter screen positions.
 * setSentence must come first, since it installs the spannable text that the other calls cast
 * getText to.
 */
package us.brinonex.elsa.screens.widget.text.frames;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.speech.api.model.receiver.StressMarkerScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * The sentence of a stress game. While the reference plays its stressed parts stand out; once the
 * user is scored each marked part takes the colour of its result. A sentence stress game marks
 * whole words, a word stress game the syllables.
 */
public class SentenceTextFrame extends TextView {
    /**
     * Null until setup is called; markers then use their own start and end indexes.
     */
    private GameType gameType;
    /**
     * Markers last coloured by showResultMarkers. getStressMarkersShown returns this list itself,
     * so callers see later clears and additions.
     */
    private final List<WordStressMarker> stressMarkersShown = new ArrayList<>();

    public SentenceTextFrame(Context context) {
        super(context);
    }

    public SentenceTextFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SentenceTextFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(GameType gameType, Typeface typeface, int textColor) {
        this.gameType = gameType;
        setTypeface(typeface);
        setTextColor(textColor);
    }

    public void setSentence(String sentence, List<WordStressMarker> stressMarkers) {
        stressMarkersShown.clear();
        setText(sentence, BufferType.SPANNABLE);
    }

    /**
     * Bolds and colours the parts the reference stresses.
     */
    public void showStressMarkers(List<WordStressMarker> stressMarkers) {
        if (stressMarkers == null) {
            return;
        }
        // Spans are added to the existing text, so earlier stress spans stay when result spans are
        // added on top.
        Spannable text = (Spannable) getText();
        for (WordStressMarker marker : stressMarkers) {
            // Only HIGH markers whose range fits in the text are styled.
            if (marker.getScoreType() == StressMarkerScoreType.HIGH && inText(marker)) {
                setSpan(text, new StyleSpan(Typeface.BOLD), marker);
                setSpan(text, new ForegroundColorSpan(getResources().getColor(R.color.green)), marker);
            }
        }
    }

    /**
     * Colours each scored part by its result; these are the markers a score popup is shown for.
     */
    public void showResultMarkers(List<WordStressMarker> resultMarkers) {
        // Cleared even when the list is null, so a null call leaves no markers recorded.
        stressMarkersShown.clear();
        if (resultMarkers == null) {
            return;
        }
        Spannable text = (Spannable) getText();
        for (WordStressMarker marker : resultMarkers) {
            WordScoreType scoreType = marker.getWordScoreType();
            // Unscored markers and out-of-range markers get no colour and are not recorded.
            if (scoreType != null && scoreType != WordScoreType.NO_SCORE && inText(marker)) {
                setSpan(text, new ForegroundColorSpan(getResources().getColor(scoreType.getColor())), marker);
                stressMarkersShown.add(marker);
            }
        }
    }

    public List<WordStressMarker> getStressMarkersShown() {
        return stressMarkersShown;
    }

    /**
     * The screen x of the marked part's first letter, -1 when it is not laid out in the text.
     */
    public int getMarkerX(WordStressMarker marker) {
        Layout layout = getLayout();
        if (layout == null || !inText(marker)) {
            return -1;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Adds the view's screen x, the left padding and the x of the part's first character
        // within its line.
        return location[0] + getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(start(marker));
    }

    private int start(WordStressMarker marker) {
        return gameType == GameType.SENTENCE_STRESS ? marker.getWordStartIndex() : marker.getStartIndex();
    }

    private int end(WordStressMarker marker) {
        return gameType == GameType.SENTENCE_STRESS ? marker.getWordEndIndex() : marker.getEndIndex();
    }

    private boolean inText(WordStressMarker marker) {
        // Marker ends are inclusive: a part 0..4 in a 10-character text passes, but an end of 10
        // would fail.
        return start(marker) >= 0 && start(marker) <= end(marker) && end(marker) < length();
    }

    private void setSpan(Spannable text, Object span, WordStressMarker marker) {
        // Adding one turns the inclusive end into the span's exclusive end, so 0..4 covers
        // characters 0 to 4.
        text.setSpan(span, start(marker), end(marker) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
