/*
 * A network_request history entry: url, method, status code kept as a string, request and response
 * headers as string maps, optional bodies and a float duration.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NetworkRequest : ActivityHistoryEvent(EventType.NETWORK_REQUEST) {
    @Expose
    @SerializedName("url")
    var url: String = ""

    @Expose
    @SerializedName("method")
    var method: String = ""

    @Expose
    @SerializedName("status_code")
    var statusCode: String = ""

    @Expose
    @SerializedName("request_headers")
    var requestHeaders: MutableMap<String, String> = mutableMapOf()

    /**
     * Bodies are nullable while the other text fields default to empty, so a missing body stays
     * distinct from an empty one.
     */
    @Expose
    @SerializedName("request_body")
    var requestBody: String? = null

    @Expose
    @SerializedName("response_headers")
    var responseHeaders: MutableMap<String, String> = mutableMapOf()

    @Expose
    @SerializedName("response_body")
    var responseBody: String? = null

    @Expose
    @SerializedName("duration")
    var duration: Float = 0f
}
