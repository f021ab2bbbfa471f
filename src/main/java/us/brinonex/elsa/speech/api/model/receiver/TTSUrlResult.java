package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

/**
 * Model to hold the TTS URL
 */

public class TTSUrlResult {

    @SerializedName("tts_url")
    private final String ttsUrl;
    /**
     * Read errorMessage when success is false; ttsUrl may be null then.
     */
    @SerializedName("error_message")
    private final String errorMessage;
    @SerializedName("success")
    private final boolean success;

    public TTSUrlResult(String ttsUrl, String errorMessage, boolean success) {
        this.ttsUrl = ttsUrl;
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
}
