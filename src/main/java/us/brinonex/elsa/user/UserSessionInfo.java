package us.brinonex.elsa.user;

/**
 * Immutable snapshot of login state and its tokens.
 */
public class UserSessionInfo {
    private final boolean userLoggedIn;
    private final String sessionToken;
    private final String refreshToken;
    private final long lastUpdatedTimeMillis;

    /**
     * lastUpdatedTime is stored in milliseconds.
     */
    public UserSessionInfo(boolean userLoggedIn, String sessionToken, String refreshToken, long lastUpdatedTime) {
        this.userLoggedIn = userLoggedIn;
        this.sessionToken = sessionToken;
        this.refreshToken = refreshToken;
        this.lastUpdatedTimeMillis = lastUpdatedTime;
    }

    public long getLastUpdatedTimeMillis() {
        return lastUpdatedTimeMillis;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

}
