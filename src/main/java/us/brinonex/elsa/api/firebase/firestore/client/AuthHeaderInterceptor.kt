package us.brinonex.elsa.api.firebase.firestore.client

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference

internal object AuthHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // Asks the server to close the connection after each request rather than keep it alive.
        requestBuilder.addHeader("Connection", "close")

        val userPref: Preference? = GlobalContext.get(GlobalContext.PREFS)
        // With no prefs or no stored token, the header is still sent with an empty value.
        val token = userPref?.firestoreData?.token ?: ""
        requestBuilder.addHeader("x-firebase-token", token)

        return chain.proceed(requestBuilder.build())
    }
}
