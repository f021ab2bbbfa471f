/*
 * Logs method, path and status once each response arrives; the query string and host are left out,
 * and a call whose proceed throws logs nothing.
 */
package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request the SDK makes with the status it got back.
 */
internal class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Logger.debug("${request.method} ${request.url.encodedPath} -> ${response.code}")
        return response
    }
}
