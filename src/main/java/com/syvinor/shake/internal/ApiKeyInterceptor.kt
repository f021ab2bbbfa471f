package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * This interceptor injects the X-API-KEY header into every request.
 */
internal class ApiKeyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(withApiKey(chain))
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
}
