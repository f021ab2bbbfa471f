/*
 * Request body for deleting an account, holding an email and a password; both are set once in the
 * constructor and only read afterward.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class AccountDeleteBody {
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public AccountDeleteBody() {
    }

    public AccountDeleteBody(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
