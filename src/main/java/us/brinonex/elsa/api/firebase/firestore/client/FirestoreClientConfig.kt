package us.brinonex.elsa.api.firebase.firestore.client

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import us.brinonex.elsa.BuildConfig
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.config.AppEnvMode
import us.brinonex.elsa.gson.GsonFactory

class FirestoreClientConfig {
    companion object {
        /**
         * Getter, not a stored value, so the environment mode is read each time a client interface
         * is built.
         */
        private val baseUrl: String
            get() {
                return if (AppConfig.APP_ENV_MODE == AppEnvMode.PROD) BuildConfig.FIRESTORE_PROD_URL
                else BuildConfig.FIRESTORE_STAG_URL
            }

        /**
         * Application interceptors run in the order added, so logging sees the request before the
         * auth headers are attached.
         */
        private fun createClientBuilder(): OkHttpClient.Builder {
            val loggingInterceptor = HttpLoggingInterceptor(
                    LogAdapter
            ).apply {
                level = HttpLoggingInterceptor.Level.BODY
            }

            val authHeaderInterceptor = AuthHeaderInterceptor
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(loggingInterceptor)
            clientBuilder.addInterceptor(authHeaderInterceptor)
            // 3xx responses are returned to the caller as they are, not followed.
            clientBuilder.followRedirects(false)
            // One minute to connect; reads and writes may each stall up to 200 seconds before
            // failing.
            clientBuilder.connectTimeout(1, TimeUnit.MINUTES)
            clientBuilder.readTimeout(200, TimeUnit.SECONDS)
            clientBuilder.writeTimeout(200, TimeUnit.SECONDS)
            return clientBuilder
        }

        /**
         * Builds a fresh OkHttp client and Retrofit instance on every call; nothing is cached
         * here.
         */
        fun getFirestoreClientInterface(): FirestoreClientInterface {
            return getFirestoreClientInterface(200)
        }

        /**
         * The same interface with reads and writes limited to the given seconds.
         */
        fun getFirestoreClientInterface(timeoutSeconds: Int): FirestoreClientInterface {
            val client = createClientBuilder()
                    .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                    .build()

            val retrofit = Retrofit
                    .Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                    .build()

            return retrofit.create(FirestoreClientInterface::class.java)
        }
    }
}
