package us.brinonex.elsa.screens.game.helper.server.handler;

/**
 * Stream id, cookie and server location for one process id; the WebSocket handler stores an empty
 * cookie.
 */
public class StreamInitInfo {
    private final String streamId;
    private final String streamCookie;
    private final StreamServerInfo serverInfo;

    public StreamInitInfo(String streamId, String streamCookie, StreamServerInfo serverInfo) {
        this.streamId = streamId;
        this.streamCookie = streamCookie;
        this.serverInfo = serverInfo;
    }

    public StreamServerInfo getServerInfo() {
        return serverInfo;
    }

    public String getStreamCookie() {
        return streamCookie;
    }

    public String getStreamId() {
        return streamId;
    }
}
