/*
 * Runs on every OkHttp request and sends a copy of it with JSON and OS headers, plus platform,
 * version and app id headers read from ShakeGlobals at call time, so values set after the client
 * was built still apply.
 */
package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers that tell the server which platform and app a request comes from.
 */
internal class HeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any same-named header already on the request rather than adding a
        // second one.
        val builder = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("X-OS", "Android")
        // Platform and version go out as a pair, only once ShakeGlobals has info; requests sent
        // before that carry neither.
        val info = ShakeGlobals.getInfo()
        if (info != null) {
            builder.header("X-Platform", info.platform)
            builder.header("X-Version", info.version)
        }
        val appId = ShakeGlobals.getAppId()
        if (appId != null) {
            builder.header("X-App-Id", appId)
        }
        return chain.proceed(builder.build())
    }
}
