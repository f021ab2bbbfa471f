/*
 * Reads the "success" flag of a delete-account reply; because the field is a primitive boolean, a
 * reply without that key reads as false.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class AccountDeleteResult {
    @SerializedName("success")
    private boolean success;

    public AccountDeleteResult() {
    }

    public AccountDeleteResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
