/*
 * Per-stream assessment scores posted to the user server. Most measures come as a pair of a Float
 * percentage and an Integer count: target phones, word stress, target stress and sentence
 * prominence. Fluency has only a percentage, and native score, text length and a map of skill
 * scores stand alone. Everything is boxed, so null marks a value left unset, and the single
 * constructor sets every field in order with no setters.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.List;

public class AssessmentScore {
    /**
     * Ties the scores to one stream; StartStreamInfo reads a stream id under the same JSON key.
     */
    @SerializedName("stream_id")
    private String streamId;

    @SerializedName("native_score")
    private Float nativeScore;

    /**
     * No range is checked on any percentage here, so whatever scale the caller uses is sent as is.
     */
    @SerializedName("target_phones_score_percentage")
    private Float targetPhonesScorePercentage;

    @SerializedName("target_phones_score_count")
    private Integer targetPhonesScoreCount;

    @SerializedName("word_stress_score_percentage")
    private Float wordStressScorePercentage;

    @SerializedName("word_stress_score_count")
    private Integer wordStressScoreCount;

    @SerializedName("target_stress_score_percentage")
    private Float targetStressScorePercentage;

    @SerializedName("target_stress_score_count")
    private Integer targetStressScoreCount;

    @SerializedName("sentence_prominence_score_percentage")
    private Float sentenceProminenceScorePercentage;

    @SerializedName("sentence_prominence_score_count")
    private Integer sentenceProminenceScoreCount;

    @SerializedName("sentence_fluency_score_percentage")
    private Float sentenceFluencyScorePercentage;

    @SerializedName("text_length")
    private Integer textLength;

    /**
     * Declared as HashMap rather than Map, so callers must pass a HashMap. Each key maps to a list
     * of Floats; for example, one key with [0.5, 0.7] holds two scores.
     */
    @SerializedName("skill_scores")
    private HashMap<String, List<Float>> skillScores;

    public AssessmentScore() {
    }

    /**
     * Thirteen positional arguments that mostly alternate Float and Integer. Swapping a percentage
     * with its count fails to compile, but swapping two adjacent Floats such as nativeScore and
     * targetPhonesScorePercentage does not.
     */
    public AssessmentScore(String streamId, Float nativeScore, Float targetPhonesScorePercentage, Integer targetPhonesScoreCount, Float wordStressScorePercentage, Integer wordStressScoreCount, Float targetStressScorePercentage, Integer targetStressScoreCount, Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount, Float sentenceFluencyScorePercentage, Integer textLength, HashMap<String, List<Float>> skillScores) {
        this.streamId = streamId;
        this.nativeScore = nativeScore;
        this.targetPhonesScorePercentage = targetPhonesScorePercentage;
        this.targetPhonesScoreCount = targetPhonesScoreCount;
        this.wordStressScorePercentage = wordStressScorePercentage;
        this.wordStressScoreCount = wordStressScoreCount;
        this.targetStressScorePercentage = targetStressScorePercentage;
        this.targetStressScoreCount = targetStressScoreCount;
        this.sentenceProminenceScorePercentage = sentenceProminenceScorePercentage;
        this.sentenceProminenceScoreCount = sentenceProminenceScoreCount;
        this.sentenceFluencyScorePercentage = sentenceFluencyScorePercentage;
        this.textLength = textLength;
        this.skillScores = skillScores;
    }

    public String getStreamId() {
        return streamId;
    }

    public Float getNativeScore() {
        return nativeScore;
    }

    public Float getTargetPhonesScorePercentage() {
        return targetPhonesScorePercentage;
    }

    public Integer getTargetPhonesScoreCount() {
        return targetPhonesScoreCount;
    }

    public Float getWordStressScorePercentage() {
        return wordStressScorePercentage;
    }

    public Integer getWordStressScoreCount() {
        return wordStressScoreCount;
    }

    public Float getTargetStressScorePercentage() {
        return targetStressScorePercentage;
    }

    public Integer getTargetStressScoreCount() {
        return targetStressScoreCount;
    }

    public Float getSentenceProminenceScorePercentage() {
        return sentenceProminenceScorePercentage;
    }

    public Integer getSentenceProminenceScoreCount() {
        return sentenceProminenceScoreCount;
    }

    public Float getSentenceFluencyScorePercentage() {
        return sentenceFluencyScorePercentage;
    }

    public Integer getTextLength() {
        return textLength;
    }

    public HashMap<String, List<Float>> getSkillScores() {
        return skillScores;
    }
}
