package us.brinonex.elsa.api.firebase.firestore.client

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffelHashBody
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleModel
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleTickets
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.WeeklyChallenges
import us.brinonex.elsa.api.user.server.model.receive.ChallengeResult

/**
 * Paths are relative to the base URL chosen in FirestoreClientConfig. Call<Void> endpoints only
 * report success or failure, with no body.
 */
interface FirestoreClientInterface {

    @GET("api/v1/draws/{draw_id}/tickets")
    fun getTickets(@Path("draw_id") drawId: String): Call<RaffleTickets>

    /**
     * The invite, share and lesson posts all send the same token and hash body.
     */
    @POST("api/v1/draws/invited")
    fun onInvited(@Body hashBody: RaffelHashBody): Call<Void>

    @POST("api/v1/draws/shared")
    fun onShared(@Body hashBody: RaffelHashBody): Call<Void>

    @POST("api/v1/draws/completed-lesson")
    fun lessonCompleted(@Body hashBody: RaffelHashBody): Call<Void>

    /**
     * The query key is topic_id even though the parameter is named listId.
     */
    @GET("api/v1/draw")
    fun activeDraw(@Query("topic_id") listId: String):
            Call<RaffleModel>

    /**
     * The raw ResponseBody must be closed by whoever consumes it.
     */
    @DELETE("api/v1/custom-list/{list_id}")
    fun deleteList(@Path("list_id") listId: String):
            Call<ResponseBody>

    @GET("api/v1/weekly-challenges")
    fun weeklyChallenges(): Call<WeeklyChallenges>

    @GET("api/v1/custom-list/created-count")
    fun getCreatedStudySetCount(@Query("start_date") startDate: Long?, @Query("end_date") endDate: Long?,
                                @Query("min_phrases") minPhraseCount: Int): Call<ChallengeResult?>
}
