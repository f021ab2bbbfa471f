/*
 * Envelope that pairs a type string with a StartStreamInfo data object, so a stream-start reply is
 * read in one Gson pass into stream id, region and hostname.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;

public class StartStreamResult {
    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private StartStreamInfo data;

    public StartStreamResult() {
    }

    public StartStreamResult(String type, StartStreamInfo data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public StartStreamInfo getData() {
        return data;
    }
}
