package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model of the speech recording result response body
 */

public class SpeechRecorderResult {

    @SerializedName("last_packet_index_processed")
    private final int lastPacketIndexProcessed;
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

    public double getNativeScorePercentage() {
        return nativenessScorePercentage;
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
}
