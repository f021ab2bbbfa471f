package net.elvilio;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.WebSocket;

public class WebSocketConfig {
    public String url;
    public String protocol;
    public HashMap headers;
    public boolean compressionEnabled;
    public Call.Factory callFactory;
    public WebSocket.Factory webSocketFactory;
    public Map extras;
    /**
     * Negative one marks the ping interval and close timeout as unset until a caller assigns a
     * value.
     */
    public int pingInterval = -1;
    public int closeTimeout = -1;
    public boolean retryEnabled;
    public String origin;
}
