/*
 * Maps only the type key of a websocket message; Gson skips every other key in the frame, so any
 * envelope parses into it.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;

public class WebSocketMessage {
    @SerializedName("type")
    private String type;

    public WebSocketMessage() {
    }

    public WebSocketMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
