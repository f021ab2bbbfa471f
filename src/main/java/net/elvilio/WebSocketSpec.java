package net.elvilio;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.WebSocket;

public abstract class WebSocketSpec extends C7.BaseTask {
    public int closeCode;
    public String closeReason;
    public final String protocol;
    public final String url;
    public final int pingInterval;
    public final HashMap headers;
    public final boolean compressionEnabled;
    public final WebSocket.Factory webSocketFactory;
    public final Call.Factory callFactory;
    public final Map extras;
    public final String origin;
    public final boolean retryEnabled;
    /**
     * Mutable state, unlike the final connection settings copied from the config.
     */
    public boolean closed;

    /**
     * Copies every config field except closeTimeout, so later edits to the config object do not
     * change this spec's scalar fields.
     */
    public WebSocketSpec(WebSocketConfig config) {
        super(0);
        this.protocol = config.protocol;
        this.url = config.url;
        this.pingInterval = config.pingInterval;
        this.retryEnabled = config.retryEnabled;
        this.headers = config.headers;
        this.origin = config.origin;
        this.compressionEnabled = config.compressionEnabled;
        this.webSocketFactory = config.webSocketFactory;
        this.callFactory = config.callFactory;
        this.extras = config.extras;
    }

    public abstract void close();

    public abstract void open();

    public abstract void sendFrames(F7.WebSocketFrame[] frames);
}
