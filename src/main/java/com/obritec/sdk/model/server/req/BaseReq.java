package com.obritec.sdk.model.server.req;

import com.obritec.sdk.BplusSdk;

public class BaseReq {


    public String version = "1.0";
    /**
     * Read when each request is built, so the SDK key must be set before any request is created.
     */
    public String merchant_code = BplusSdk.getSdkKey();
    public String cmd;
}
