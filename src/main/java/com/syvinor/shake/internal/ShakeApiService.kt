package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse
import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.api.models.ReadTicketResponse
import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.data.api.models.RegisterUserResponse
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserResponse
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the Shake backend; paths are absolute, so they resolve against the host of
 * the base URL and ignore any path it carries.
 */
internal interface ShakeApiService {
    @POST("/api/2.0/crash_reporting/apps")
    fun sendShakeReport(@Body report: ShakeReport?): Call<ResponseBody>

    @POST("/api/2.0/issue_tracking/apps")
    fun sendIssueReport(@Body report: ShakeReport?): Call<ResponseBody>

    /**
     * Multipart upload; the response body is returned raw rather than parsed.
     */
    @Multipart
    @POST("/api/2.0/files/crash_report")
    fun uploadCrashReportFile(
        @Part file: MultipartBody.Part?
    ): Call<ResponseBody>


    /**
     * Unlike the crash report upload, the response here is parsed into a RemoteUrl.
     */
    @Multipart
    @POST("/api/2.0/files")
    fun uploadFile(
        @Part file: MultipartBody.Part?
    ): Call<RemoteUrl>

    /**
     * Returns the raw Response so callers can check the status code before reading the body.
     */
    @GET("/api/2.0/issue_tracking/apps")
    suspend fun fetchApps(): Response<ResponseBody>

    /**
     * A null lastSync leaves the last_sync query parameter out of the request entirely.
     */
    @GET("/api/2.0/user_model/app_user/{userId}/tickets_sync")
    suspend fun fetchTicketSync(
        @Path("userId") userId: String,
        @Query("last_sync") lastSync: Long?
    ): FetchTicketsResponse

    @POST("/api/2.0/user_model/app_user/{userId}/tickets/reply")
    suspend fun replyToTicket(
        @Path("userId") userId: String,
        @Body request: ReplyTicketRequest,
    ): ApiChatMessage

    @POST("/api/2.0/user_model/app_user/{userId}/tickets/read")
    suspend fun markTicketsRead(
        @Path("userId") userId: String,
        @Body request: ReadTicketRequest,
    ): ReadTicketResponse

    @POST("/api/2.0/user_model/app_user")
    suspend fun registerUser(
        @Body request: RegisterUserRequest?,
    ): RegisterUserResponse

    /**
     * A null id cannot be substituted into the path; Retrofit rejects it when the request is
     * built.
     */
    @POST("/api/2.0/user_model/app_user/{id}")
    suspend fun updateUser(
        @Path("id") id: String?,
        @Body request: UpdateUserRequest?,
    ): Response<UpdateUserResponse>

    /**
     * Identifies the user by device token as a query parameter, not by id in the path.
     */
    @DELETE("/api/2.0/user_model/app_user")
    suspend fun unregisterUser(
        @Query("device_token") deviceToken: String
    ): Response<ResponseBody>
}
