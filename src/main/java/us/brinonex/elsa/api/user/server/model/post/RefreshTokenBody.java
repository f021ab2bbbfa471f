/*
 * Holds the refresh token sent as {"refresh_token": ...}; it stays null when the object is built
 * with the no-arg constructor.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenBody {
    @SerializedName("refresh_token")
    private String refreshToken;

    public RefreshTokenBody() {
    }

    public RefreshTokenBody(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
