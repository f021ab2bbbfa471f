/*
 * Payload of a stream-start reply: the stream id, plus the region and hostname of the server that
 * took the stream.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;

public class StartStreamInfo {
    /**
     * Held as an opaque string; AssessmentScore bodies use the same stream_id key.
     */
    @SerializedName("stream_id")
    private String streamId;

    @SerializedName("server_region")
    private String serverRegion;

    @SerializedName("server_hostname")
    private String serverHostname;

    public StartStreamInfo() {
    }

    public StartStreamInfo(String streamId, String serverRegion, String serverHostname) {
        this.streamId = streamId;
        this.serverRegion = serverRegion;
        this.serverHostname = serverHostname;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getServerRegion() {
        return serverRegion;
    }

    public String getServerHostname() {
        return serverHostname;
    }
}
