package us.brinonex.elsa.game;

import android.text.SpannableString;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * Per-question result shared by the game types: scores, phonemes, stress markers and optional
 * sub-scores.
 */
public class GameResultEntry {

    @SerializedName("stream_id")
    private final String streamId;

    /**
     * The exercise id uses the JSON key "id".
     */
    @SerializedName("id")
    private final int exerciseId;

    @SerializedName("question_index")
    private final int questionIndex;

    @SerializedName("stream_sentence")
    private final String streamSentence;

    @SerializedName("total_score")
    private final int totalScore;

    @SerializedName("total_native_score")
    private final float totalNativeScore;

    @SerializedName("overall_native_score_percentage")
    private final float overallNativeScorePercentage;

    @SerializedName("total_native_score_user")
    private final float totalNativeScoreUser;

    @SerializedName("overall_native_score_percentage_user")
    private final float overallNativeScorePercentageUser;

    @SerializedName("challenge_count")
    private final int challengeCount;

    @SerializedName("answer_phonemes")
    private final List<Phoneme> answerPhonemes;

    @SerializedName("result_phonemes")
    private final List<Phoneme> resultPhonemes;

    @SerializedName("stress_markers")
    private final List<WordStressMarker> stressMarkers;

    /**
     * The sub-score percentages and counts are boxed, so null means no value, while 0 is a real
     * score.
     */
    @SerializedName("target_phones_score_percentage")
    private final Float targetPhonesScorePercentage;

    @SerializedName("target_phones_score_count")
    private final Integer targetPhonesScoreCount;

    @SerializedName("word_stress_score_percentage")
    private final Float wordStressScorePercentage;

    /**
     * The field and getter are spelled wordStres while the JSON key is word_stress_score_count;
     * rename all of them together.
     */
    @SerializedName("word_stress_score_count")
    private final Integer wordStresScoreCount;

    @SerializedName("target_stress_score_percentage")
    private final Float targetStressScorePercentage;

    @SerializedName("target_stress_score_count")
    private final Integer targetStressScoreCount;

    @SerializedName("sentence_prominence_score_percentage")
    private final Float sentenceProminenceScorePercentage;

    @SerializedName("sentence_prominence_score_count")
    private final Integer sentenceProminenceScoreCount;

    @SerializedName("sentence_fluency_score_percentage")
    private final Float sentenceFluencyScorePercentage;

    @SerializedName("max_score")
    private final int maxScore;

    /**
     * SpannableString is an Android UI type, so mapping this field to or from JSON depends on how
     * Gson handles that class.
     */
    @SerializedName("intonation_result_span")
    private final SpannableString intonationResultSpan;

    /**
     * Builds an entry with no intonation span; it delegates with null.
     */
    public GameResultEntry(String streamId, int exerciseId, int questionIndex,
                           String streamSentence, int totalScore, float totalNativeScore,
                           float overallNativeScorePercentage, float totalNativeScoreUser,
                           float overallNativeScorePercentageUser, int challengeCount,
                           List<Phoneme> answerPhonemes, List<Phoneme> resultPhonemes,
                           List<WordStressMarker> stressMarkers,
                           Float targetPhonesScorePercentage, Integer targetPhonesScoreCount,
                           Float wordStressScorePercentage, Integer wordStresScoreCount,
                           Float targetStressScorePercentage, Integer targetStressScoreCount,
                           Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount,
                           Float sentenceFluencyScorePercentage, int maxScore) {
        // Delegating keeps all field assignment in one constructor, so a new field is added in one
        // place.
        this(streamId, exerciseId, questionIndex, streamSentence, totalScore,
                totalNativeScore, overallNativeScorePercentage, totalNativeScoreUser,
                overallNativeScorePercentageUser, challengeCount, answerPhonemes, resultPhonemes,
                stressMarkers, targetPhonesScorePercentage, targetPhonesScoreCount,
                wordStressScorePercentage, wordStresScoreCount, targetStressScorePercentage,
                targetStressScoreCount, sentenceProminenceScorePercentage,
                sentenceProminenceScoreCount, sentenceFluencyScorePercentage, maxScore, null);
    }

    /**
     * Full constructor; every reference is stored as given, so the lists are shared with the
     * caller.
     */
    public GameResultEntry(String streamId, int exerciseId, int questionIndex,
                           String streamSentence, int totalScore, float totalNativeScore,
                           float overallNativeScorePercentage, float totalNativeScoreUser,
                           float overallNativeScorePercentageUser, int challengeCount,
                           List<Phoneme> answerPhonemes, List<Phoneme> resultPhonemes,
                           List<WordStressMarker> stressMarkers,
                           Float targetPhonesScorePercentage, Integer targetPhonesScoreCount,
                           Float wordStressScorePercentage, Integer wordStresScoreCount,
                           Float targetStressScorePercentage, Integer targetStressScoreCount,
                           Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount,
                           Float sentenceFluencyScorePercentage, int maxScore,
                           SpannableString intonationResultSpan) {
        this.streamId = streamId;
        this.exerciseId = exerciseId;
        this.questionIndex = questionIndex;
        this.streamSentence = streamSentence;
        this.totalScore = totalScore;
        this.totalNativeScore = totalNativeScore;
        this.overallNativeScorePercentage = overallNativeScorePercentage;
        this.totalNativeScoreUser = totalNativeScoreUser;
        this.overallNativeScorePercentageUser = overallNativeScorePercentageUser;
        this.challengeCount = challengeCount;
        this.answerPhonemes = answerPhonemes;
        this.resultPhonemes = resultPhonemes;
        this.stressMarkers = stressMarkers;
        this.targetPhonesScorePercentage = targetPhonesScorePercentage;
        this.targetPhonesScoreCount = targetPhonesScoreCount;
        this.wordStressScorePercentage = wordStressScorePercentage;
        this.wordStresScoreCount = wordStresScoreCount;
        this.targetStressScorePercentage = targetStressScorePercentage;
        this.targetStressScoreCount = targetStressScoreCount;
        this.sentenceProminenceScorePercentage = sentenceProminenceScorePercentage;
        this.sentenceProminenceScoreCount = sentenceProminenceScoreCount;
        this.sentenceFluencyScorePercentage = sentenceFluencyScorePercentage;
        this.maxScore = maxScore;
        this.intonationResultSpan = intonationResultSpan;
    }

    public List<Phoneme> getAnswerPhonemes() {
        return answerPhonemes;
    }

    public int getChallengeCount() {
        return challengeCount;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public SpannableString getIntonationResultSpan() {
        return intonationResultSpan;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public float getOverallNativeScorePercentage() {
        return overallNativeScorePercentage;
    }

    public float getOverallNativeScorePercentageUser() {
        return overallNativeScorePercentageUser;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public List<Phoneme> getResultPhonemes() {
        return resultPhonemes;
    }

    public Float getSentenceFluencyScorePercentage() {
        return sentenceFluencyScorePercentage;
    }

    public Integer getSentenceProminenceScoreCount() {
        return sentenceProminenceScoreCount;
    }

    public Float getSentenceProminenceScorePercentage() {
        return sentenceProminenceScorePercentage;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamSentence() {
        return streamSentence;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    public Integer getTargetPhonesScoreCount() {
        return targetPhonesScoreCount;
    }

    public Float getTargetPhonesScorePercentage() {
        return targetPhonesScorePercentage;
    }

    public Integer getTargetStressScoreCount() {
        return targetStressScoreCount;
    }

    public Float getTargetStressScorePercentage() {
        return targetStressScorePercentage;
    }

    public float getTotalNativeScore() {
        return totalNativeScore;
    }

    public float getTotalNativeScoreUser() {
        return totalNativeScoreUser;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public Integer getWordStresScoreCount() {
        return wordStresScoreCount;
    }

    public Float getWordStressScorePercentage() {
        return wordStressScorePercentage;
    }
}
