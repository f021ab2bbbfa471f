package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

public class GenericContent {
    @SerializedName("sentence")
    private String sentence;

    @SerializedName("stress_markers")
    private List<WordStressMarker> stressMarkers;

    @SerializedName("phonemes")
    private List<Phoneme> phonemes;

    public GenericContent() {
    }

    public GenericContent(String sentence, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes) {
        this.sentence = sentence;
        this.stressMarkers = stressMarkers;
        this.phonemes = phonemes;
    }

    /**
     * The same content as the games' sentence card gives it, hint included; nothing reads the hint
     * from the scored content, so it is not kept.
     */
    public GenericContent(String sentence, String globalHint, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes) {
        this(sentence, stressMarkers, phonemes);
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
}
