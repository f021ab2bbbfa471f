package us.brinonex.elsa.speech.api.model.receiver;

/**
 * Model to hold authorization response body
 */

public class LoginInfo {
    /**
     * Named in snake case to match the response key, because this class has no SerializedName
     * annotations.
     */
    private final String access_token;
    private final boolean success;

    public LoginInfo(String access_token, boolean success) {
        this.access_token = access_token;
        this.success = success;
    }

    public String getAccessToken() {
        return access_token;
    }

    public boolean isSuccess() {
        return success;
    }
}
