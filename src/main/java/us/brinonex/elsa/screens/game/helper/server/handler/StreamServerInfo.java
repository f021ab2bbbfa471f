package us.brinonex.elsa.screens.game.helper.server.handler;

import com.google.gson.annotations.SerializedName;

/**
 * Server region and hostname of a stream; the serialized names follow the server's snake_case
 * fields.
 */
public class StreamServerInfo {

    @SerializedName("server_region")
    private final String serverRegion;
    @SerializedName("server_hostname")
    private final String serverHostname;

    public StreamServerInfo(String serverRegion, String serverHostname) {
        this.serverRegion = serverRegion;
        this.serverHostname = serverHostname;
    }

    public String getServerHostname() {
        return serverHostname;
    }

    public String getServerRegion() {
        return serverRegion;
    }
}
