package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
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

            if (ApiKeyProvider.isAppArchived()) {
                val message = "Request canceled. App is archived."

                return canceledResponse(originalRequest, message)
            }

            if (ApiKeyProvider.isApiKeyInvalid()) {
                val message = "Request canceled. Api key is invalid."

                return canceledResponse(originalRequest, message)
            }
        }

        val response = chain.proceed(originalRequest)

        // The flags are only ever set to true here; nothing in this interceptor clears them.
        if (response.code == 401) {                               // Unauthorized response code
            Logger2.warn("Api key invalid. Visit Shake dashboard to get new api key.")
            ApiKeyProvider.setApiKeyInvalid(true)
        }

        // Any 404 is taken as an archived app, including a 404 from an unrelated endpoint, which
        // then blocks all other requests.
        if (response.code == 404) {
            Logger2.warn("App is archived. Visit Shake dashboard to unarchive the app.")
            ApiKeyProvider.setAppArchived(true)
        }

        return response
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
