/*
 * Gson maps the JSON fields "status" and "message" onto these final fields through SerializedName.
 * The accessors are named after the fields, without a get prefix.
 */
package us.brinonex.elsa.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Error body the servers send with a failed status: the status code and a message.
 */
public class RetrofitError {
    @SerializedName("status")
    private final int status;

    @SerializedName("message")
    private final String message;

    public RetrofitError(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int status() {
        return status;
    }

    public String message() {
        return message;
    }
}
