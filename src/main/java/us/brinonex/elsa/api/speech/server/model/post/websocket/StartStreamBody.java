/*
 * Message that opens a stream: a type string plus a StartStreamData payload, serialised as
 * {"type": ..., "data": {...}}. Under Gson's defaults, data is left out when null.
 */
package us.brinonex.elsa.api.speech.server.model.post.websocket;

import com.google.gson.annotations.SerializedName;

public class StartStreamBody {
    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private StartStreamData data;

    public StartStreamBody() {
    }

    public StartStreamBody(String type, StartStreamData data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public StartStreamData getData() {
        return data;
    }
}
