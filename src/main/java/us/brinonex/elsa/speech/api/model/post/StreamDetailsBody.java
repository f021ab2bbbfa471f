package us.brinonex.elsa.speech.api.model.post;

/**
 * Field names become the JSON keys of the request; keep them in step with the server.
 */
public class StreamDetailsBody {
    private final String accessToken;
    private final String streamType;
    private final String gameType;
    private final StreamInfoBody streamInfo;

    public StreamDetailsBody(String accessToken, String streamType, String gameType, StreamInfoBody streamInfo) {
        super();
        this.accessToken = accessToken;
        this.streamType = streamType;
        this.gameType = gameType;
        this.streamInfo = streamInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getGameType() {
        return gameType;
    }

    public StreamInfoBody getStreamInfo() {
        return streamInfo;
    }
}
