/*
 * Builds a Retrofit service for the user server's organization calls, using the environment's
 * server URL, the shared HTTP client setup and the app's Gson.
 */
package organizationapi

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import us.brinonex.elsa.api.CommonServerConfig
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.gson.GsonFactory

/**
 * Client of the organization settings calls of the user server.
 */
class OrganizationApiClient {
    companion object {
        /**
         * A new Retrofit and HTTP client are built on every call, so a caller may keep the service
         * to reuse it.
         */
        fun getService(): OrganizationApiService {
            return Retrofit.Builder()
                .baseUrl(AppConfig.APP_ENV_MODE.userServerUrl)
                .client(CommonServerConfig.getBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build()
                .create(OrganizationApiService::class.java)
        }
    }
}
