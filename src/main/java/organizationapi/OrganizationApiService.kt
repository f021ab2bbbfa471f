/*
 * Retrofit declaration of the settings request. The user id fills the path segment.
 */
package organizationapi

import organizationmodel.OrganizationSettings
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface OrganizationApiService {
    @GET("v1/organization/settings/{userId}")
    fun getSettings(@Path("userId") userId: String?): Call<OrganizationSettings>
}
