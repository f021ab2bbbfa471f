package us.brinonex.elsa.speech.api.model.post;

/**
 * Model of request body when authorizing with an auth token
 */

public class LoginBody {
    /**
     * Serialized by field name, so renaming this field changes the request body key.
     */
    private final String authToken;

    public LoginBody(String authToken) {
        this.authToken = authToken;
    }
}
