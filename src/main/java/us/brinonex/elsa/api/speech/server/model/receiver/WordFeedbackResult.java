/*
 * Gson-mapped scoring result for one word: its span by indices, a start and end time, whether it
 * was decoded, Feedback items, alternative transcriptions, a user nativeness score and a score
 * type string. Only some fields have a constructor argument, so the rest come from JSON alone.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class WordFeedbackResult {
    @SerializedName("start_index")
    private int startIndex;

    @SerializedName("end_index")
    private int endIndex;

    @SerializedName("start_time")
    private float startTime;

    @SerializedName("end_time")
    private float endTime;

    @SerializedName("decoded")
    private boolean decoded;

    /**
     * Null when the JSON has no feedback key, so callers must check before iterating.
     */
    @SerializedName("feedback")
    private List<Feedback> feedbackList;

    @SerializedName("alternative_transcriptions")
    private List<String> alternativeTranscriptions;

    @SerializedName("nativeness_score_user")
    private float nativenessScoreUser;

    @SerializedName("score_type")
    private String scoreType;

    public WordFeedbackResult() {
    }

    /**
     * Leaves alternativeTranscriptions, nativenessScoreUser and scoreType at null or 0, so an
     * object built here reports no alternatives.
     */
    public WordFeedbackResult(int startIndex, int endIndex, float startTime, float endTime, boolean decoded, List<Feedback> feedbackList) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.decoded = decoded;
        this.feedbackList = feedbackList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public boolean isDecoded() {
        return decoded;
    }

    public List<Feedback> getFeedbackList() {
        return feedbackList;
    }

    public List<String> getAlternativeTranscriptions() {
        return alternativeTranscriptions;
    }

    public float getNativenessScoreUser() {
        return nativenessScoreUser;
    }

    public String getScoreType() {
        return scoreType;
    }

    /**
     * True only when the list exists and has at least one entry, so both a missing key and an
     * empty array give false.
     */
    public boolean hasAlternativeTranscriptions() {
        return alternativeTranscriptions != null && !alternativeTranscriptions.isEmpty();
    }

}
