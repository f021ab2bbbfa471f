/*
 * Declares the community endpoints as Retrofit calls, resolved against the club server base URL
 * because the paths have no leading slash. Each method returns an unexecuted Call, which the
 * caller must execute or enqueue.
 */
package us.brinonex.elsa.api.clubserver.server.client

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import us.brinonex.elsa.api.clubserver.server.model.community.Community
import us.brinonex.elsa.api.clubserver.server.model.community.CommunityStudySet
import us.brinonex.elsa.api.clubserver.server.model.community.JoinCommunityResponse
import us.brinonex.elsa.api.clubserver.server.model.community.LeaderBoardResponse
import us.brinonex.elsa.api.clubserver.server.model.community.MyCommunityResponse

/**
 * The club server's community calls; the caller is the user of the session token header.
 */
interface ClubServerClientInterface {

    @GET("v1/communities/mine")
    fun getMyCommunities(): Call<MyCommunityResponse>

    @GET("v1/communities/recommended")
    fun getRecommendedCommunities(): Call<MutableList<Community>>

    @GET("v1/communities/{id}")
    fun getCommunity(@Path("id") communityId: String): Call<Community>

    /**
     * The map is turned into the JSON request body by the Gson converter, so its keys are sent as
     * the body's field names.
     */
    @POST("v1/communities")
    fun createCommunity(@Body body: Map<String, String>): Call<Community>

    /**
     * Call<Void> carries no body, so only the response status tells whether the delete succeeded.
     */
    @DELETE("v1/communities/{id}")
    fun disbandCommunity(@Path("id") communityId: String): Call<Void>

    /**
     * Joining is a POST and leaving a DELETE on the same members path, with the community id
     * placed in the path and no body sent.
     */
    @POST("v1/communities/{id}/members")
    fun joinCommunity(@Path("id") communityId: String): Call<JoinCommunityResponse>

    @DELETE("v1/communities/{id}/members")
    fun leaveCommunity(@Path("id") communityId: String): Call<Void>

    /**
     * page and page_size go into the query string; page 2 and pageSize 20 give
     * ?page=2&page_size=20.
     */
    @GET("v1/communities/{id}/leaderboard")
    fun getLeaderboard(@Path("id") communityId: String, @Query("page") page: Int,
                       @Query("page_size") pageSize: Int): Call<LeaderBoardResponse>

    /**
     * The sort string goes into the query as given; no values are checked here.
     */
    @GET("v1/communities/{id}/study-sets")
    fun getStudySets(@Path("id") communityId: String, @Query("sort") sort: String): Call<List<CommunityStudySet>>

    @POST("v1/communities/{id}/study-sets")
    fun addStudySet(@Path("id") communityId: String, @Body body: Map<String, String>): Call<CommunityStudySet>

    /**
     * Voting names the study set only by its list id, with no community in the path; the map
     * carries the Boolean vote.
     */
    @POST("v1/study-sets/{list_id}/vote")
    fun voteStudySet(@Path("list_id") listId: String, @Body body: Map<String, Boolean>): Call<Void>
}
