/*
 * Reads a session-refresh reply: the new session token sits in a field named session under the key
 * "session_token", next to the refresh token. Either one stays null if its key is missing.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class RefreshSessionResults {
    @SerializedName("session_token")
    private String session;

    @SerializedName("refresh_token")
    private String refreshToken;

    public RefreshSessionResults() {
    }

    public RefreshSessionResults(String session, String refreshToken) {
        this.session = session;
        this.refreshToken = refreshToken;
    }

    public String getSession() {
        return session;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
