package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.NetworkRequest

internal class RequestBodySanitizer {

    private fun maskRequestBody(request: NetworkRequest) {
        val body = request.requestBody ?: return
        if (!ContentUtils.isPlainText(body)) {
            request.requestBody = BINARY_DATA_STRING
        }
    }

    private fun truncateRequestBody(request: NetworkRequest) {
        val body = request.requestBody ?: return
        request.requestBody = BodyTruncator.truncate(body, BODY_SIZE_100KB)
    }

    private fun maskResponseBody(request: NetworkRequest) {
        val body = request.responseBody ?: return
        if (!ContentUtils.isPlainText(body)) {
            request.responseBody = BINARY_DATA_STRING
        }
    }

    private fun truncateResponseBody(request: NetworkRequest) {
        val body = request.responseBody ?: return
        request.responseBody = BodyTruncator.truncate(body, BODY_SIZE_1MB)
    }

    /**
     * Truncation runs before masking, so isPlainText checks only the cut body; binary bodies of
     * any size end up as the same fixed marker.
     */
    fun sanitize(networkRequest: NetworkRequest) {

        // truncate longer bodies
        truncateRequestBody(networkRequest)
        truncateResponseBody(networkRequest)

        // mask binary request and response bodies
        maskRequestBody(networkRequest)
        maskResponseBody(networkRequest)
    }

    companion object {
        /**
         * Requests are cut at 100 KiB (102400) and responses at 1 MiB (1048576); whether that
         * counts characters or bytes depends on BodyTruncator.
         */
        private const val BODY_SIZE_100KB = 100 * 1024
        private const val BODY_SIZE_1MB = 1024 * 1024
        private const val BINARY_DATA_STRING = "Binary data"
    }
}
