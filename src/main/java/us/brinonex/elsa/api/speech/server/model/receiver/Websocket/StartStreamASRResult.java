/*
 * Websocket envelope whose data is a plain list of strings rather than an object, with the type
 * string naming the message. Gson leaves the list null if data is absent.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StartStreamASRResult {
    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private List<String> data;

    public StartStreamASRResult() {
    }

    public StartStreamASRResult(String type, List<String> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public List<String> getData() {
        return data;
    }
}
