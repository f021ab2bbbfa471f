/*
 * Shows a sentence as spannable text and marks phonemes on it by their index ranges. setContent
 * installs the text and underlines each phoneme, highlightPhonemes colours them green, and
 * showPhonemeResults colours each scored phoneme by its result type and records it. getPhonemeX
 * turns a phoneme's first character into a screen x for placing a popup. setContent must run
 * first, since the other calls cast getText to Spannable.
 */
package us.brinonex.elsa.screens.widget.text.frames;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;

/**
 * The sentence of a pronunciation game with its target sounds underlined. While the reference
 * plays the sounds stand out; once the user is scored each sound takes the colour of its result.
 */
public class WordArtTextFrame extends TextView {
    /**
     * Phonemes last coloured by showPhonemeResults, cleared by setContent and by each
     * showPhonemeResults call; getCurrentPhonemes returns this list itself.
     */
    private final List<Phoneme> currentPhonemes = new ArrayList<>();

    public WordArtTextFrame(Context context) {
        super(context);
    }

    public WordArtTextFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordArtTextFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFont(Typeface typeface, int textColor) {
        setTypeface(typeface);
        setTextColor(textColor);
    }

    public void setContent(String sentence, List<Phoneme> phonemes) {
        currentPhonemes.clear();
        // BufferType.SPANNABLE makes getText return a Spannable that spans can be added to.
        setText(sentence, BufferType.SPANNABLE);
        if (phonemes == null) {
            return;
        }
        Spannable text = (Spannable) getText();
        for (Phoneme phoneme : phonemes) {
            // Phonemes outside the text are skipped, so setSpan never gets bounds past the text.
            if (inText(phoneme)) {
                setSpan(text, new UnderlineSpan(), phoneme);
            }
        }
    }

    public void highlightPhonemes(List<Phoneme> phonemes) {
        if (phonemes == null) {
            return;
        }
        Spannable text = (Spannable) getText();
        for (Phoneme phoneme : phonemes) {
            if (inText(phoneme)) {
                // Each call adds new green spans on top of earlier ones; none are removed.
                setSpan(text, new ForegroundColorSpan(getResources().getColor(R.color.green)), phoneme);
            }
        }
    }

    /**
     * Colours each scored sound by its result; these are the sounds a score popup is shown for.
     */
    public void showPhonemeResults(List<Phoneme> phonemes) {
        currentPhonemes.clear();
        if (phonemes == null) {
            return;
        }
        Spannable text = (Spannable) getText();
        for (Phoneme phoneme : phonemes) {
            PhonemeScoreType scoreType = phoneme.getScoreType();
            // Only phonemes with a real score and a range inside the text are coloured and
            // recorded.
            if (scoreType != null && scoreType != PhonemeScoreType.NO_SCORE && inText(phoneme)) {
                setSpan(text, new ForegroundColorSpan(getResources().getColor(scoreType.getColor())), phoneme);
                currentPhonemes.add(phoneme);
            }
        }
    }

    public List<Phoneme> getCurrentPhonemes() {
        return currentPhonemes;
    }

    /**
     * The screen x of the sound's first letter, -1 when it is not laid out in the text.
     */
    public int getPhonemeX(Phoneme phoneme) {
        Layout layout = getLayout();
        if (layout == null || !inText(phoneme)) {
            return -1;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Screen x of the view, plus its left padding, plus the first character's x within its
        // line.
        return location[0] + getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(phoneme.getStartIndex());
    }

    private boolean inText(Phoneme phoneme) {
        // End indexes are inclusive and must be below the text length; a phoneme 2..2 covers one
        // character.
        return phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() <= phoneme.getEndIndex() && phoneme.getEndIndex() < length();
    }

    private void setSpan(Spannable text, Object span, Phoneme phoneme) {
        // Adding one turns the inclusive end into the span's exclusive end.
        text.setSpan(span, phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
