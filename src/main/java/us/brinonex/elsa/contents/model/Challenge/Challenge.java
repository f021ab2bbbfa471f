package us.brinonex.elsa.contents.model.Challenge;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * Full data for one challenge: text, transcription, media paths, descriptions, example, hints and
 * speech markers.
 */
public class Challenge {
    private final String sentence;
    private final String transcription;
    private final String audioRefPath;
    private final String imagePath;
    /**
     * This is the one field that is not final, though no method here changes it after
     * construction.
     */
    private List<Description> description;
    private final String example;
    private final String globalHint;
    private final String audioGlobalHintPath;
    private final List<Phoneme> phonemes;
    private final List<WordStressMarker> stressMarkers;
    private List<TranscriptArpabet> transcriptArpabet;

    public Challenge(final String sentence,
                     final String transcription,
                     final String audioRefPath,
                     final String imagePath,
                     final List<Description> description,
                     final String example,
                     final String globalHint,
                     final String audioGlobalHintPath,
                     final List<Phoneme> phonemes,
                     final List<WordStressMarker> stressMarkers) {
        this.sentence = sentence;
        this.transcription = transcription;
        this.audioRefPath = audioRefPath;
        this.imagePath = imagePath;
        // Every list and path is stored as passed, with no copy, null check or default filled in.
        this.description = description;
        this.example = example;
        this.globalHint = globalHint;
        this.audioGlobalHintPath = audioGlobalHintPath;
        this.phonemes = phonemes;
        this.stressMarkers = stressMarkers;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTranscription() {
        return transcription;
    }

    public String getAudioRefPath() {
        return audioRefPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<Description> getDescription() {
        return description;
    }

    public String getExample() {
        return example;
    }

    public String getGlobalHint() {
        return globalHint;
    }

    public String getAudioGlobalHintPath() {
        return audioGlobalHintPath;
    }

    /**
     * May be null, since the constructor stores whatever it receives.
     */
    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    public List<TranscriptArpabet> getTranscriptArpabet() {
        return transcriptArpabet;
    }
}
