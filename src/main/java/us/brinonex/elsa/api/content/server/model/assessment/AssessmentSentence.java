/*
 * Holds one sentence of an assessment as Gson reads it from JSON: its text, audio and background
 * image references, the skills it tests, and phoneme and stress-marker data. Each media item comes
 * as a URL field plus a separate path or image field. Only those second fields, audioPath and
 * bgImage, have setters, so they are the only values that can change after creation.
 */
package us.brinonex.elsa.api.content.server.model.assessment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

public class AssessmentSentence {
    @SerializedName("id")
    private int id;

    @SerializedName("sentence")
    private String sentence;

    @SerializedName("audio_url")
    private String audioUrl;

    @SerializedName("audio_path")
    private String audioPath;

    @SerializedName("bg_url")
    private String bgUrl;

    @SerializedName("bg_image")
    private String bgImage;

    @SerializedName("skills")
    private List<Skill> skills;

    /**
     * The value constructor leaves out phonemes and stressMarkers, so they stay null unless Gson
     * fills them.
     */
    @SerializedName("phonemes")
    private List<Phoneme> phonemes;

    @SerializedName("stress_markers")
    private List<WordStressMarker> stressMarkers;

    public AssessmentSentence() {
    }

    public AssessmentSentence(int id, String sentence, String audioUrl, String audioPath, String bgUrl, String bgImage, List<Skill> skills) {
        this.id = id;
        this.sentence = sentence;
        this.audioUrl = audioUrl;
        this.audioPath = audioPath;
        this.bgUrl = bgUrl;
        this.bgImage = bgImage;
        this.skills = skills;
    }

    public int getId() {
        return id;
    }

    public String getSentence() {
        return sentence;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getBgImage() {
        return bgImage;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }
}
