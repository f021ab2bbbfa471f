package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a synthesis request; ttsId is the key to send back in a TTSUrlBody when success is
 * true.
 */
public class TTSRequestResult {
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
