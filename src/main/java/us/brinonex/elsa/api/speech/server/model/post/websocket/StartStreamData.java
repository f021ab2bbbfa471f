/*
 * Payload of a stream-start message: stream type, stream info, sample rate and free-form
 * parameters.
 */
package us.brinonex.elsa.api.speech.server.model.post.websocket;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import us.brinonex.elsa.speech.api.model.post.StreamInfoBody;

public class StartStreamData {
    @SerializedName("stream_type")
    private String streamType;

    @SerializedName("stream_info")
    private StreamInfoBody streamInfo;

    /**
     * A primitive int, so an absent key reads as 0 and the field is always written, even when
     * never set.
     */
    @SerializedName("sample_rate")
    private int sampleRate;

    /**
     * A raw JsonObject, so Gson writes its members as they are, with no fixed schema.
     */
    @SerializedName("params")
    private JsonObject params;

    public StartStreamData() {
    }

    public StartStreamData(String streamType, StreamInfoBody streamInfo, int sampleRate, JsonObject params) {
        this.streamType = streamType;
        this.streamInfo = streamInfo;
        this.sampleRate = sampleRate;
        this.params = params;
    }

    public String getStreamType() {
        return streamType;
    }

    public StreamInfoBody getStreamInfo() {
        return streamInfo;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public JsonObject getParams() {
        return params;
    }
}
