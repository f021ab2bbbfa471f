/*
 * Reads a password-recovery reply: a primitive "success" flag that defaults to false, and a
 * "message" string that stays null when absent.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class PasswordRecoverResult {
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public PasswordRecoverResult() {
    }

    public PasswordRecoverResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
