/*
 * Passes each line from OkHttp's logging interceptor to the SDK's debug log.
 */
package com.syvinor.shake.internal

import okhttp3.logging.HttpLoggingInterceptor

internal class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Logger.debug(message)
    }
}
