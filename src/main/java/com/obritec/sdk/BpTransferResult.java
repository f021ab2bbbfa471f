package com.obritec.sdk;

import androidx.annotation.Keep;

/**
 * The result of a transfer
 */
@Keep
public class BpTransferResult extends BaseResult {
    /**
     * No-arg constructor with no body; the code and message come from BaseResult.
     */
    public BpTransferResult() {
    }

    public BpTransferResult(int code, String message) {
        super(code, message);
    }
}
