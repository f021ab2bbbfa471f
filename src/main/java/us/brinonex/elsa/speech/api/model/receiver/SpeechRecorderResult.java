package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.api.speech.server.model.receiver.WordProminenceMarker;
import us.brinonex.elsa.score.ScoreType;

/**
 * Model of the speech recording result response body
 */

public class SpeechRecorderResult {

    @SerializedName("last_packet_index_processed")
    private int lastPacketIndexProcessed;
    @SerializedName("recognized_index")
    private final int recognizedIndex;
    /**
     * Packet fields report how far the server got through the uploaded audio stream and which
     * packets it is missing or lost.
     */
    @SerializedName("missing_packet")
    private final int missingPacket;
    @SerializedName("num_lost_packets")
    private final int lostPackets;
    /**
     * May be null when the response has no "phonemes" key, since nothing here fills in a default.
     */
    @SerializedName("phonemes")
    private final List<Phoneme> phonemes;
    @SerializedName("word_stress_markers")
    private final List<WordStressMarker> wordStressMarkers;
    @SerializedName("stream_finished")
    private final boolean streamFinished;
    @SerializedName("stream_restarted")
    private final boolean streamRestarted;
    @SerializedName("stream_score_type")
    private final String streamScoreType;
    /**
     * Deserialized as a double; the getter name is shorter than the JSON key.
     */
    @SerializedName("nativeness_score_percentage")
    private final double nativenessScorePercentage;
    @SerializedName("success")
    private final boolean success;
    @SerializedName("nativeness_score_percentage_user")
    private Float nativenessScorePercentageUser;
    @SerializedName("target_phones_score_percentage")
    private Float targetPhonesScorePercentage;
    @SerializedName("target_phones_score_percentage_user")
    private Float targetPhonesScorePercentageUser;
    @SerializedName("target_phones_score_count")
    private Integer targetPhonesScoreCount;
    @SerializedName("target_phones_score_type_user")
    private String targetPhonesScoreTypeUser;
    @SerializedName("word_stress_score_percentage")
    private Float wordStressScorePercentage;
    @SerializedName("word_stress_score_count")
    private Integer wordStressScoreCount;
    @SerializedName("target_stress_score_percentage")
    private Float targetStressScorePercentage;
    @SerializedName("target_stress_score_count")
    private Integer targetStressScoreCount;
    @SerializedName("target_stress_score_type")
    private String targetStressScoreType;
    @SerializedName("sentence_prominence_score_percentage")
    private Float sentenceProminenceScore;
    @SerializedName("sentence_prominence_score_count")
    private Integer sentenceProminenceScoreCount;
    @SerializedName("sentence_prominence_score_type")
    private String sentenceProminenceScoreType;
    @SerializedName("sentence_fluency_score_percentage")
    private Float sentenceFluencyScorePercentage;
    @SerializedName("intonation_score_percentage")
    private Float intonationScorePercentage;
    @SerializedName("eps_score_percentage")
    private Float epsScorePercentage;
    @SerializedName("score_type_user")
    private String scoreTypeUser;
    @SerializedName("stream_score_type_user")
    private String streamScoreTypeUser;
    @SerializedName("nativeness_score_type")
    private String nativenessScoreType;
    @SerializedName("phoneme_score_type")
    private String phonemeScoreType;
    @SerializedName("asr_result_sentence")
    private String asrResultSentence;
    @SerializedName("snr")
    private Float snr;
    @SerializedName("has_speech")
    private boolean hasSpeech = true;
    @SerializedName("initial_silence")
    private boolean initialSilence;
    @SerializedName("sentence_decoded")
    private boolean sentenceDecoded = true;
    @SerializedName("decoding_error")
    private boolean decodingError;
    @SerializedName("word_feedback_results")
    private List<WordFeedbackResult> wordFeedbackResults;
    @SerializedName("word_prominence_markers")
    private List<WordProminenceMarker> wordProminenceMarkers;
    @SerializedName("feedback_phonemes")
    private List<Phoneme> feedbackPhonemes;

    /**
     * The score percentage is taken as a float and widened to double when stored.
     */
    public SpeechRecorderResult(int lastPacketIndexProcessed, int recognizedIndex, int missingPacket,
                                int lostPackets, List<Phoneme> phonemes, List<WordStressMarker> wordStressMarkers,
                                boolean streamFinished, boolean streamRestarted, String streamScoreType,
                                float nativenessScorePercentage, boolean success) {
        super();
        this.lastPacketIndexProcessed = lastPacketIndexProcessed;
        this.recognizedIndex = recognizedIndex;
        this.missingPacket = missingPacket;
        this.lostPackets = lostPackets;
        this.phonemes = phonemes;
        this.wordStressMarkers = wordStressMarkers;
        this.streamFinished = streamFinished;
        this.streamRestarted = streamRestarted;
        this.streamScoreType = streamScoreType;
        this.nativenessScorePercentage = nativenessScorePercentage;
        this.success = success;
    }

    /**
     * Used by reflective deserialization so that field defaults apply when keys are absent.
     */
    private SpeechRecorderResult() {
        this(0, 0, 0, 0, null, null, false, false, null, 0f, false);
    }

    public int getRecognizedIndex() {
        return recognizedIndex;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public List<WordStressMarker> getWordStressMarkers() {
        return wordStressMarkers;
    }

    public boolean isStreamFinished() {
        return streamFinished;
    }

    public boolean isStreamRestarted() {
        return streamRestarted;
    }

    public String getStreamScoreType() {
        return streamScoreType;
    }

    public float getNativeScorePercentage() {
        return (float) nativenessScorePercentage;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getMissingPacket() {
        return missingPacket;
    }

    public int getLastPacketIndexProcessed() {
        return lastPacketIndexProcessed;
    }

    public int getLostPackets() {
        return lostPackets;
    }

    public Float getNativenessScorePercentageUser() {
        return nativenessScorePercentageUser;
    }

    public Float getTargetPhonesScorePercentage() {
        return targetPhonesScorePercentage;
    }

    public Float getTargetPhonesScorePercentageUser() {
        return targetPhonesScorePercentageUser;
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

    public Float getSentenceProminenceScore() {
        return sentenceProminenceScore;
    }

    public Integer getSentenceProminenceScoreCount() {
        return sentenceProminenceScoreCount;
    }

    public Float getSentenceFluencyScorePercentage() {
        return sentenceFluencyScorePercentage;
    }

    public Float getIntonationScorePercentage() {
        return intonationScorePercentage;
    }

    public Float getEpsScorePercentage() {
        return epsScorePercentage;
    }

    public String getStreamScoreTypeUser() {
        return streamScoreTypeUser;
    }

    public Float getSnr() {
        return snr;
    }

    public List<WordFeedbackResult> getWordFeedbackResults() {
        return wordFeedbackResults;
    }

    public List<WordProminenceMarker> getWordProminenceMarkers() {
        return wordProminenceMarkers;
    }

    public ScoreType getTargetPhonesScoreTypeUser() {
        return ScoreType.fromScoreType(targetPhonesScoreTypeUser);
    }

    public ScoreType getTargetStressScoreType() {
        return ScoreType.fromScoreType(targetStressScoreType);
    }

    public ScoreType getSentenceProminenceScoreType() {
        return ScoreType.fromScoreType(sentenceProminenceScoreType);
    }

    public ScoreType getScoreTypeUser() {
        return ScoreType.fromScoreType(scoreTypeUser);
    }

    public ScoreType getNativenessScoreType() {
        return ScoreType.fromScoreType(nativenessScoreType);
    }

    public ScoreType getPhonemeScoreType() {
        return ScoreType.fromScoreType(phonemeScoreType);
    }

    /** Falls back to the phonemes when the server sends no separate feedback phonemes. */
    public List<Phoneme> getFeedbackPhonemes() {
        return feedbackPhonemes != null ? feedbackPhonemes : phonemes;
    }

    public boolean isHasSpeech() {
        return hasSpeech;
    }

    public boolean isInitialSilence() {
        return initialSilence;
    }

    public boolean isSentenceDecoded() {
        return sentenceDecoded;
    }

    public boolean hasDecodingError() {
        return decodingError;
    }

    public void setLastPacketIndexProcessed(int lastPacketIndexProcessed) {
        this.lastPacketIndexProcessed = lastPacketIndexProcessed;
    }

    public String getAsrResultSentence() {
        return asrResultSentence;
    }

    public void setAsrResultSentence(String asrResultSentence) {
        this.asrResultSentence = asrResultSentence;
    }
}
