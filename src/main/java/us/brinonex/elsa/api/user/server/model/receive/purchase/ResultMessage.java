/*
 * Holds a Gson-mapped reply with a success flag and a message string; a reply without a "success"
 * key reads as false, and one without "message" leaves the message null.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;

public class ResultMessage {
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public ResultMessage() {
    }

    public ResultMessage(boolean success, String message) {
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
