package us.brinonex.elsa.contents.model;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * One spoken exercise: the sentence, an optional hint, and the stress markers and phonemes that go
 * with it.
 */
public class Exercise {
    private final String sentence;
    private final String hint;
    private final List<WordStressMarker> stressMarkers;
    private final List<Phoneme> phonemes;

    public Exercise(final String sentence) {
        // Empty hint and empty mutable lists stand in for missing data, so callers can iterate
        // without null checks.
        this(sentence, "", new ArrayList<WordStressMarker>(), new ArrayList<Phoneme>());
    }

    public Exercise(final String sentence,
                    final String hint,
                    final List<Phoneme> phonemes) {
        // Only the stress markers default to empty here; the phonemes list is stored as given and
        // may be null.
        this(sentence, hint, new ArrayList<WordStressMarker>(), phonemes);
    }

    public Exercise(final String sentence,
                    final String hint,
                    final List<WordStressMarker> stressMarkers,
                    final List<Phoneme> phonemes) {
        this.sentence = sentence;
        this.hint = hint;
        // The lists are kept by reference, so later changes by the caller show through the
        // getters.
        this.stressMarkers = stressMarkers;
        this.phonemes = phonemes;
    }

    public String getSentence() {
        return sentence;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public String getHint() {
        return hint;
    }
}
