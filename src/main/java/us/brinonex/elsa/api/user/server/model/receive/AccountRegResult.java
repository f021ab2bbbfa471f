/*
 * Holds a registration reply: the new user's id and name, session and refresh tokens, a nested
 * Profile, and referral details. Gson fills it by key, so a key missing from the reply leaves its
 * String or profile field null and the boolean false.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class AccountRegResult {
    @SerializedName("user_id")
    private String userId;

    /**
     * The field is userName, but the JSON key is "username".
     */
    @SerializedName("username")
    private String userName;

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

    @SerializedName("auto_registered_on_server")
    private boolean autoRegisteredOnServer;

    public AccountRegResult() {
    }

    /**
     * Sets only the id, name and profile, so the tokens, referredBy and reward stay null and
     * autoRegisteredOnServer stays false.
     */
    public AccountRegResult(String userId, String userName, Profile profile) {
        this.userId = userId;
        this.userName = userName;
        this.profile = profile;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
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
