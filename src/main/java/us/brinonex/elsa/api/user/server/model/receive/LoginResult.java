/*
 * Holds a sign-in reply: session and refresh tokens, the user's Profile, and referral details.
 * Unlike AccountRegResult it has no user id or name of its own; those are read from the nested
 * Profile.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("profile")
    private Profile profile;

    @SerializedName("referred_by")
    private String referredBy;

    @SerializedName("reward")
    private String reward;

    /**
     * Primitive boolean, so an absent key reads as false.
     */
    @SerializedName("auto_registered_on_server")
    private boolean autoRegisteredOnServer;

    public LoginResult() {
    }

    /**
     * Sets the tokens and profile only; referredBy and reward stay null.
     */
    public LoginResult(String sessionToken, String refreshToken, Profile profile) {
        this.sessionToken = sessionToken;
        this.refreshToken = refreshToken;
        this.profile = profile;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public String getReward() {
        return reward;
    }

    public boolean isAutoRegisteredOnServer() {
        return autoRegisteredOnServer;
    }
}
