package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

/**
 * Model to hold the TTS request response body
 */

public class TTSRequestResult {

    /**
     * The ttsId is passed in TTSUrlBody to fetch the generated audio URL.
     */
    @SerializedName("tts_id")
    private final String ttsId;
    @SerializedName("success")
    private final boolean success;

    public TTSRequestResult(String ttsId, boolean success) {
        this.ttsId = ttsId;
        this.success = success;
    }

    public String getTtsId() {
        return ttsId;
    }

    public boolean isSuccess() {
        return success;
    }
}
