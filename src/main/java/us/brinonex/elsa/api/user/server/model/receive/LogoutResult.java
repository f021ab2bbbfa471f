/*
 * Reads the "success" flag of a logout reply; a missing key reads as false because the field is a
 * primitive boolean.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class LogoutResult {
    @SerializedName("success")
    private boolean success;

    public LogoutResult() {
    }

    public LogoutResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
