package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.Feedback;

/**
 * Model that describes a stress marker height and the range of the stress it represents
 * within the sentence/word
 */

public class WordStressMarker {
    /**
     * Word indices give the range of the word in the sentence, and start and end index give the
     * stress range inside it.
     */
    @SerializedName("word_start_index")
    private final int wordStartIndex;
    @SerializedName("word_end_index")
    private final int wordEndIndex;
    @SerializedName("start_index")
    private final int startIndex;
    @SerializedName("end_index")
    private final int endIndex;
    @SerializedName("word_score_type")
    private final String wordScoreType;
    @SerializedName("score_type")
    private final String scoreType;
    @SerializedName("skill_id")
    private String skillId;
    @SerializedName("nativeness_score")
    private float nativenessScore;
    @SerializedName("nativeness_score_user")
    private float nativenessScoreUser;
    @SerializedName("decision")
    private String decision;
    @SerializedName("word")
    private String word;
    @SerializedName("phone")
    private String phone;
    @SerializedName("chars")
    private String chars;
    @SerializedName("prominence")
    private String prominence;
    @SerializedName("duration")
    private String duration;
    @SerializedName("feedback")
    private List<Feedback> feedbackList;

    public WordStressMarker(int wordStartIndex, int wordEndIndex, int startIndex, int endIndex,
                            String wordScoreType, String scoreType) {
        this.wordStartIndex = wordStartIndex;
        this.wordEndIndex = wordEndIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.wordScoreType = wordScoreType;
        this.scoreType = scoreType;
    }

    public WordStressMarker(String skillId, float nativenessScore, float nativenessScoreUser,
                            int wordStartIndex, int wordEndIndex, int startIndex, int endIndex,
                            String decision, String scoreType, String word, String phone, String chars,
                            String prominence, String duration) {
        this(wordStartIndex, wordEndIndex, startIndex, endIndex, null, scoreType);
        this.skillId = skillId;
        this.nativenessScore = nativenessScore;
        this.nativenessScoreUser = nativenessScoreUser;
        this.decision = decision;
        this.word = word;
        this.phone = phone;
        this.chars = chars;
        this.prominence = prominence;
        this.duration = duration;
    }

    public WordStressMarker(String decision, int startIndex, int endIndex) {
        this(startIndex, endIndex, startIndex, endIndex, null, null);
        this.decision = decision;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Both getters turn the stored strings into enums on every call and return null for values
     * they do not know.
     */
    public WordScoreType getWordScoreType() {
        return WordScoreType.fromName(wordScoreType);
    }

    public StressMarkerScoreType getScoreType() {
        return StressMarkerScoreType.fromScore(scoreType);
    }

    public int getWordStartIndex() {
        return wordStartIndex;
    }

    public int getWordEndIndex() {
        return wordEndIndex;
    }

    public String getSkillId() {
        return skillId;
    }

    public float getNativenessScore() {
        return nativenessScore;
    }

    public float getNativenessScoreUser() {
        return nativenessScoreUser;
    }

    public DecisionScoreType getDecisionScoreType() {
        return DecisionScoreType.fromDecision(decision);
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public String getWord() {
        return word;
    }

    public String getPhone() {
        return phone;
    }

    public String getChars() {
        return chars;
    }

    public String getProminence() {
        return prominence;
    }

    public String getDuration() {
        return duration;
    }

    public List<Feedback> getFeedbackList() {
        return feedbackList;
    }
}
