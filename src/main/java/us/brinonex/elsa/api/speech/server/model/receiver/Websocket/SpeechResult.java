/*
 * Websocket envelope whose type string names the message and whose JSON data object Gson maps into
 * a SpeechRecorderResult. It is read-only after construction, with getters and no setters.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;

public class SpeechResult {
    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private SpeechRecorderResult recorderResult;

    public SpeechResult() {
    }

    public SpeechResult(String type, SpeechRecorderResult recorderResult) {
        this.type = type;
        this.recorderResult = recorderResult;
    }

    public String getType() {
        return type;
    }

    public SpeechRecorderResult getRecorderResult() {
        return recorderResult;
    }
}
