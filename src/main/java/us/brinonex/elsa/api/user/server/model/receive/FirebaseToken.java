/*
 * Wraps one string read from the "token" key; it stays null if the key is absent.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class FirebaseToken {
    @SerializedName("token")
    private String token;

    public FirebaseToken() {
    }

    public FirebaseToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
