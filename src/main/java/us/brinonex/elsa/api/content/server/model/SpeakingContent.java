/*
 * Gson model of a speaking or conversation prompt: the sentence and its translations,
 * descriptions, an example, transcriptions, phoneme and stress data, sentence links, a hint, and
 * media given as link and path pairs. The path fields and the video path have setters, so they can
 * be replaced after parsing while the links stay as read. Two lookups choose a translated
 * description or mother-tongue sentence, with an optional English fallback.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

public class SpeakingContent {
    @SerializedName("sentence")
    private String sentence;

    /**
     * The field name keeps its underscore, so the getter is getSentence_i18n.
     */
    @SerializedName("sentence_i18n")
    private Map<String, String> sentence_i18n;

    /**
     * description is a list of Challenge.Description, while descriptionI18n is a flat map keyed by
     * language and read by getDescriptionI18n.
     */
    @SerializedName("description")
    private List<Description> description;

    @SerializedName("description_i18n")
    private Map<String, String> descriptionI18n;

    /**
     * Read through getMotherToungueSentenceI18n, either raw or by language with the English
     * fallback.
     */
    @SerializedName("mother_tongue_sentence_i18n")
    private Map<String, String> motherToungueSentenceI18n;

    @SerializedName("example")
    private String example;

    @SerializedName("transcription")
    private String transcription;

    @SerializedName("transcription_arpabet")
    private List<TranscriptArpabet> transcriptionArpabet;

    @SerializedName("phonemes")
    private List<Phoneme> phonemes;

    @SerializedName("stress_markers")
    private List<WordStressMarker> stressMarkers;

    /**
     * Each Link holds an exercise value, a sentence, and start and end indexes.
     */
    @SerializedName("sentence_links")
    private List<Link> sentenceLinks;

    @SerializedName("global_hint")
    private String globalHint;

    /**
     * Each media asset has a link field and a path field, and only the path fields have setters.
     */
    @SerializedName("audio_link")
    private String audioLink;

    @SerializedName("audio_path")
    private String audioPath;

    @SerializedName("audio_global_hint_link")
    private String audioGlobalHintLink;

    @SerializedName("audio_global_hint_path")
    private String audioGlobalHintPath;

    @SerializedName("image_link")
    private String imageLink;

    @SerializedName("image_path")
    private String imagePath;

    /**
     * youtubeVideoPath has a setter, but the per-language map beside it does not.
     */
    @SerializedName("youtube_video_path")
    private String youtubeVideoPath;

    @SerializedName("youtube_video_path_i18n")
    private Map<String, String> youtubeVideoPathI18n;

    public SpeakingContent() {
    }

    /**
     * Sets only the sentence and the two lists, so every other field stays null.
     */
    public SpeakingContent(String sentence, List<Phoneme> phonemes, List<WordStressMarker> stressMarkers) {
        this.sentence = sentence;
        this.phonemes = phonemes;
        this.stressMarkers = stressMarkers;
    }

    public SpeakingContent(String sentence, String transcription, List<Description> description, String globalHint,
                           List<Phoneme> phonemes, List<WordStressMarker> stressMarkers) {
        // Chains to the three-argument constructor, then adds the transcription, description and
        // hint.
        this(sentence, phonemes, stressMarkers);
        this.transcription = transcription;
        this.description = description;
        this.globalHint = globalHint;
    }

    public String getSentence() {
        return sentence;
    }

    public Map<String, String> getSentence_i18n() {
        return sentence_i18n;
    }

    public List<Description> getDescription() {
        return description;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }

    public Map<String, String> getMotherToungueSentenceI18n() {
        return motherToungueSentenceI18n;
    }

    public String getExample() {
        return example;
    }

    public String getTranscription() {
        return transcription;
    }

    public List<TranscriptArpabet> getTranscriptionArpabet() {
        return transcriptionArpabet;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    public List<Link> getSentenceLinks() {
        return sentenceLinks;
    }

    public String getGlobalHint() {
        return globalHint;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioGlobalHintLink() {
        return audioGlobalHintLink;
    }

    public String getAudioGlobalHintPath() {
        return audioGlobalHintPath;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getYoutubeVideoPath() {
        return youtubeVideoPath;
    }

    public Map<String, String> getYoutubeVideoPathI18n() {
        return youtubeVideoPathI18n;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioGlobalHintPath(String audioGlobalHintPath) {
        this.audioGlobalHintPath = audioGlobalHintPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setYoutubeVideoPath(String youtubeVideoPath) {
        this.youtubeVideoPath = youtubeVideoPath;
    }

    /** The text for the language; with fallbackToEnglish, the English one when the language has none. */
    public String getDescriptionI18n(String language, boolean fallbackToEnglish) {
        // A null map or a null language gives null before the fallback step.
        String text = descriptionI18n != null && language != null ? descriptionI18n.get(language) : null;
        // English is tried only when the lookup gave null and the flag is on; with language "vi"
        // missing and fallback true, it returns the "en" entry, or null if that is missing too.
        if (text == null && fallbackToEnglish && descriptionI18n != null) {
            text = descriptionI18n.get("en");
        }
        return text;
    }

    /** The text for the language; with fallbackToEnglish, the English one when the language has none. */
    public String getMotherToungueSentenceI18n(String language, boolean fallbackToEnglish) {
        // Uses the same lookup order as getDescriptionI18n, applied to the mother-tongue map.
        String text = motherToungueSentenceI18n != null && language != null ? motherToungueSentenceI18n.get(language) : null;
        if (text == null && fallbackToEnglish && motherToungueSentenceI18n != null) {
            text = motherToungueSentenceI18n.get("en");
        }
        return text;
    }

}
