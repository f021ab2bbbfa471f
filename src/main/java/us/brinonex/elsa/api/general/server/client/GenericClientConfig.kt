package us.brinonex.elsa.api.general.server.client

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import us.brinonex.elsa.BuildConfig
import us.brinonex.elsa.api.CommonServerConfig
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.config.AppEnvMode
import us.brinonex.elsa.gson.GsonFactory

class GenericClientConfig {

    companion object {
        /*
        * Get base url for the current environment.
        */
        private fun getBaseUrl(): String {
            // Any mode other than PROD, including unknown ones, falls back to the staging URL.
            return if (AppConfig.APP_ENV_MODE == AppEnvMode.PROD) {
                BuildConfig.BASE_URL_PROD
            } else {
                BuildConfig.BASE_URL_STAG
            }
        }

        fun baseInterface(): GenericClientInterface {

            // A new Retrofit and OkHttp client is built on every call, so callers should reuse the
            // returned interface.
            return Retrofit.Builder()
                .client(CommonServerConfig.getBuilder().build())
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build()
                .create(GenericClientInterface::class.java)
        }

        /*
         * Get branch.io base interface.
         */
        fun getBranchInterface(): GenericClientInterface {
            // The no-session builder keeps the app's session out of requests sent to branch.io.
            val builder = CommonServerConfig.getBuilderNoSession()
            // Redirects are not followed, so a 3xx reply comes back as the response itself.
            builder.followRedirects(false)
            // One-minute connect and 200-second read and write limits allow for slow link lookups.
            builder.connectTimeout(1, TimeUnit.MINUTES)
            builder.readTimeout(200, TimeUnit.SECONDS)
            builder.writeTimeout(200, TimeUnit.SECONDS)

            return Retrofit.Builder()
                .client(builder.build())
                .baseUrl("https://api2.branch.io/")
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build()
                .create(GenericClientInterface::class.java)
        }
    }
}
