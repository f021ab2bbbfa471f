package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply carrying the audio location and its transcripts; on failure, errorMessage holds the
 * reason.
 */
public class TTSUrlResult {
    @SerializedName("tts_url")
    private final String ttsUrl;

    @SerializedName("transcript")
    private final List<TranscriptArpabet> transcripts;

    @SerializedName("error_message")
    private final String errorMessage;

    @SerializedName("success")
    private final boolean success;

    /**
     * Any field may be null when absent from the reply, and success then reads false.
     */
    public TTSUrlResult(String ttsUrl, List<TranscriptArpabet> transcripts, String errorMessage, boolean success) {
        this.ttsUrl = ttsUrl;
        this.transcripts = transcripts;
        this.errorMessage = errorMessage;
        this.success = success;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the stored list itself, so callers that change it change this result.
     */
    public List<TranscriptArpabet> getTranscripts() {
        return transcripts;
    }
}
