package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.Feedback;

/**
 * Model representing a single phoneme of a word (with its score type and the range of the phoneme
 * within the word)
 */

public class Phoneme {
    @SerializedName("score_type")
    private String scoreType;
    @SerializedName("start_index")
    private int startIndex;
    /**
     * Start and end index mark the phoneme's range within the word.
     */
    @SerializedName("end_index")
    private int endIndex;
    @SerializedName("skill_id")
    private String skillId;
    @SerializedName("nativeness_score")
    private float nativenessScore;
    @SerializedName("nativeness_score_user")
    private float nativenessScoreUser;
    @SerializedName("word_start_index")
    private int wordStartIndex;
    @SerializedName("word_end_index")
    private int wordEndIndex;
    @SerializedName("start_time")
    private float startTime;
    @SerializedName("end_time")
    private float endTime;
    @SerializedName("error_type")
    private String errorType;
    @SerializedName("error_type_arpabet")
    private String errorTypeArpabet;
    @SerializedName("trans")
    private String trans;
    @SerializedName("trans_alphabet")
    private String transAlphabet;
    @SerializedName("feedback")
    private List<Feedback> feedbackList;

    public Phoneme(String scoreType, int startIndex, int endIndex) {
        super();
        this.scoreType = scoreType;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public Phoneme(String skillId, float nativenessScore, float nativenessScoreUser, String scoreType,
                   int startIndex, int endIndex, List<Feedback> feedbackList) {
        this(scoreType, startIndex, endIndex);
        this.skillId = skillId;
        this.nativenessScore = nativenessScore;
        this.nativenessScoreUser = nativenessScoreUser;
        this.feedbackList = feedbackList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Returns null when the server sends a name that no PhonemeScoreType has.
     */
    public PhonemeScoreType getScoreType() {
        return PhonemeScoreType.fromName(scoreType);
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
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

    public int getWordStartIndex() {
        return wordStartIndex;
    }

    public int getWordEndIndex() {
        return wordEndIndex;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorTypeArpabet() {
        return errorTypeArpabet;
    }

    public String getTrans() {
        return trans;
    }

    public String getTransAlphabet() {
        return transAlphabet;
    }

    public List<Feedback> getFeedbackList() {
        return feedbackList;
    }
}
