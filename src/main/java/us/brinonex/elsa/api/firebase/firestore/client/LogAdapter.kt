package us.brinonex.elsa.api.firebase.firestore.client

import okhttp3.logging.HttpLoggingInterceptor

import us.brinonex.elsa.log.Logger

/**
 * Sends each line from HttpLoggingInterceptor to the app Logger.
 */
internal object LogAdapter : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Logger.log(message)
    }
}
