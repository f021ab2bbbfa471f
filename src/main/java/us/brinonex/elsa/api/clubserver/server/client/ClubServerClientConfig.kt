/*
 * Builds a new Retrofit implementation of ClubServerClientInterface on every call. It uses the
 * shared HTTP client builder, the club server base URL and the shared Gson instance for
 * conversion.
 */
package us.brinonex.elsa.api.clubserver.server.client

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import us.brinonex.elsa.BuildConfig
import us.brinonex.elsa.api.CommonServerConfig
import us.brinonex.elsa.gson.GsonFactory

class ClubServerClientConfig {

    companion object {
        @JvmStatic
        fun getClubServerInterface(): ClubServerClientInterface {
            return Retrofit.Builder()
                .client(CommonServerConfig.getBuilder().build())
                .baseUrl(BuildConfig.CLUB_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(ClubServerClientInterface::class.java)
        }
    }
}
