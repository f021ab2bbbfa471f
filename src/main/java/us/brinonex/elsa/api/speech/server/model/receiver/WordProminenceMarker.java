/*
 * Gson-mapped stress marker for a span of text. It carries two index pairs, word_start/word_end
 * and start/end, along with prominence, duration and decision strings, feedback text for
 * prominence and for duration, and a list of Feedback items. Duration is a raw String, so a caller
 * tests it with DurationType.isSlow instead of reading an enum.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordProminenceMarker {
    @SerializedName("word_start_index")
    private int wordStartIndex;

    @SerializedName("word_end_index")
    private int wordEndIndex;

    @SerializedName("start_index")
    private int startIndex;

    @SerializedName("end_index")
    private int endIndex;

    @SerializedName("prominence")
    private String prominence;

    @SerializedName("duration")
    private String duration;

    @SerializedName("decision")
    private String decision;

    @SerializedName("prominence_feedback")
    private String prominenceFeedback;

    @SerializedName("duration_feedback")
    private String durationFeedback;

    /**
     * Null when the key is absent, and the hand-built constructor never fills it.
     */
    @SerializedName("feedback")
    private List<Feedback> feedbacks;

    public WordProminenceMarker() {
    }

    /**
     * Does not set wordStartIndex, wordEndIndex or feedbacks, so a marker built here has word
     * indices of 0 and a null feedback list.
     */
    public WordProminenceMarker(int startIndex, int endIndex, String prominence, String duration, String decision, String prominenceFeedback, String durationFeedback) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.prominence = prominence;
        this.duration = duration;
        this.decision = decision;
        this.prominenceFeedback = prominenceFeedback;
        this.durationFeedback = durationFeedback;
    }

    public int getWordStartIndex() {
        return wordStartIndex;
    }

    public int getWordEndIndex() {
        return wordEndIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getProminence() {
        return prominence;
    }

    public String getDuration() {
        return duration;
    }

    public String getDecision() {
        return decision;
    }

    public String getProminenceFeedback() {
        return prominenceFeedback;
    }

    public String getDurationFeedback() {
        return durationFeedback;
    }

    public List<Feedback> getFeedbacks() {
        return feedbacks;
    }
}
