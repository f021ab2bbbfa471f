package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * This interceptor injects the X-API-KEY header into every request.
 *
 * Monitors if the API calls are responding with 401 (invalid API key) or 404 (archived app)
 * response code and marks it in ApiKeyProvider, so all other consequential calls are
 * canceled with a local 499 response.
 *
 * */

internal class ApiKeyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Every request except the GET of the apps endpoint is canceled while the app is
        // archived or the api key is invalid
        if (!(originalRequest.url.encodedPath == "/api/2.0/issue_tracking/apps" && originalRequest.method == "GET")) {

            if (ShakeGlobals.isAppArchived()) {
                val message = "Request canceled. App is archived."

                return canceledResponse(originalRequest, message)
            }

            if (ShakeGlobals.isApiKeyInvalid()) {
                val message = "Request canceled. Api key is invalid."

                return canceledResponse(originalRequest, message)
            }
        }

        val response = chain.proceed(withApiKey(chain))

        // The flags are only ever set to true here; nothing in this interceptor clears them.
        if (response.code == 401) {                               // Unauthorized response code
            DebugModeLogger.warn("Api key invalid. Visit Shake dashboard to get new api key.")
            ShakeGlobals.setApiKeyInvalid(true)
        }

        // Any 404 is taken as an archived app, including a 404 from an unrelated endpoint, which
        // then blocks all other requests.
        if (response.code == 404) {
            DebugModeLogger.warn("App is archived. Visit Shake dashboard to unarchive the app.")
            ShakeGlobals.setAppArchived(true)
        }

        return response
    }

    /**
     * The key is read on every request, so a key set after the client was built is still sent.
     */
    private fun withApiKey(chain: Interceptor.Chain): Request {
        val original = chain.request()
        return original.newBuilder()
                .addHeader("X-API-KEY", ShakeGlobals.getApiKey())
                .build()
    }

    /**
     * Builds a local response without touching the network. The code 499 marks the request as
     * canceled on the device, not a reply from the server.
     */
    private fun canceledResponse(originalRequest: Request, message: String): Response {
        val body: ResponseBody = message.toResponseBody("text/plain".toMediaType())

        return Response.Builder().request(originalRequest)
            .protocol(Protocol.HTTP_1_1)
            .code(499)
            .message(message)
            .body(body)
            .build()
    }
}
