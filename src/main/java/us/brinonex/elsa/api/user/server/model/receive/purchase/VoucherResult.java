package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model holding the server's message about a voucher; the message may be null when the
 * response omits it.
 */
public class VoucherResult {

    @SerializedName("message")
    @Expose
    private final String message;

    public VoucherResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
