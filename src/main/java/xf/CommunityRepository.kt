/*
 * Wraps the club server's community calls in one app-wide object and keeps the cached list of the
 * user's own communities in step with them. Each request method can open a blocking progress
 * dialog, then enqueues a Retrofit call through CustomCallback. It dismisses the dialog when the
 * answer or failure arrives, and only then calls the caller's callback. fetchMyCommunities
 * replaces the cached data, while create, join and leave edit the cached lists in place.
 * Membership checks such as isMemberOf therefore reflect the last fetch plus any local changes
 * made since.
 */
package xf

import android.app.Activity
import android.content.Intent
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.api.clubserver.server.client.ClubServerClientConfig
import us.brinonex.elsa.api.clubserver.server.model.StudySet
import us.brinonex.elsa.api.clubserver.server.model.community.Community
import us.brinonex.elsa.api.clubserver.server.model.community.CommunityStudySet
import us.brinonex.elsa.api.clubserver.server.model.community.JoinCommunityResponse
import us.brinonex.elsa.api.clubserver.server.model.community.LeaderBoardResponse
import us.brinonex.elsa.api.clubserver.server.model.community.LeaderBoardResult
import us.brinonex.elsa.api.clubserver.server.model.community.MyCommunityResponse
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog

/**
 * The communities of the club server. The user's own communities (the last "mine" answer, kept
 * under GlobalContext.COMMUNITY_DATA) tell which communities the user is a member of. Each call
 * with showProgress shows a progress dialog on the activity until the answer arrives.
 */
class CommunityRepository private constructor() {

    companion object {
        private var repository: CommunityRepository? = null

        @JvmStatic
        fun getInstance(): CommunityRepository {
            // Created on the first call and returned on every later one, so all callers share it.
            return repository ?: CommunityRepository().also { repository = it }
        }

        /**
         * Another name for getInstance that returns the same object.
         */
        @JvmStatic
        fun instance(): CommunityRepository = getInstance()
    }

    /**
     * Here and in RecommendedCommunitiesCallback, onFailure means the server answered with an
     * error status, and onNoResponse means the call itself failed, for example with no connection.
     */
    interface MyCommunitiesCallback {
        fun onSuccess(event: MyCommunityResponse?)
        fun onFailure()
        fun onNoResponse()
    }

    interface RecommendedCommunitiesCallback {
        fun onSuccess(event: MutableList<Community>?)
        fun onFailure()
        fun onNoResponse()
    }

    /**
     * onFinished runs after whichever of the other three is called, and both it and onNoResponse
     * do nothing unless overridden.
     */
    interface CommunityCallback {
        fun onSuccess(community: Community?)
        fun onError(error: String?)
        fun onNoResponse() {}
        fun onFinished() {}
    }

    interface JoinCommunityCallback {
        fun onSuccess(event: JoinCommunityResponse?)
        fun onFailure()
    }

    interface ActionCallback {
        fun onSuccess()
        fun onFailure()
    }

    interface LeaderboardCallback {
        fun onSuccess(response: LeaderBoardResponse?)
        fun onFailure()
    }

    /**
     * The request's sort is passed back in both outcomes, so a screen that switches sorts can drop
     * answers for a sort it no longer shows.
     */
    interface ActivitiesCallback {
        fun onSuccess(activities: List<CommunityStudySet>?, sort: String?)
        fun onFailure(sort: String)
    }

    /**
     * Shares an invitation to the community as text.
     */
    class InviteTask(private val activity: Activity, private val community: Community?) {
        fun execute() {
            // A null community fills both placeholders with empty strings instead of failing.
            val text = activity.getString(R.string.community_invite_message, community?.name ?: "", community?.id ?: "")
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_friends)))
        }
    }

    /**
     * Asked of ClubServerClientConfig on every access rather than kept.
     */
    private val api get() = ClubServerClientConfig.getClubServerInterface()

    private fun progress(activity: Activity, show: Boolean): CustomProgressDialog? {
        // No dialog is made when none is wanted or the activity is finishing, which is why callers
        // dismiss it through a null-safe call.
        if (!show || activity.isFinishing) {
            return null
        }
        val dialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
        // The dialog cannot be cancelled, so the user waits for the answer before the screen can
        // be used again.
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /**
     * Reads the message field from the server's JSON error body. It gives an empty string when the
     * field is absent, and null when there is no body or the body is not JSON. Reading consumes
     * the error body.
     */
    private fun errorMessage(response: Response<*>): String? {
        return try {
            JSONObject(response.errorBody()?.string() ?: "").optString("message", "")
        } catch (e: Exception) {
            null
        }
    }

    private fun myCommunities(): MyCommunityResponse? = GlobalContext.get(GlobalContext.COMMUNITY_DATA)

    fun trackEvent(event: AnalyticsEvent, action: String) {
        // Does nothing when no tracker is bound; otherwise the action is recorded as the Action
        // parameter.
        GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
            ?.recordEventWithParams(event, hashMapOf<String, Any?>("Action" to action))
    }

    fun isMemberOf(communityId: String?): Boolean {
        // False for a null id, and also before any community data is cached.
        return communityId != null && myCommunities()?.communitiesId?.contains(communityId) == true
    }

    fun isJoined(communityId: String): Boolean = isMemberOf(communityId)

    /**
     * Looks only among the user's cached communities, so any other community gives null.
     */
    fun findCommunity(communityId: String): Community? {
        return myCommunities()?.communities?.firstOrNull { it.id == communityId }
    }

    /**
     * Puts the given community in place of the one with its id among the user's communities.
     */
    fun updateCommunity(community: Community) {
        // Does nothing when nothing is cached, and the list of ids stays as it is because the id
        // does not change.
        val data = myCommunities() ?: return
        data.communities = data.communities?.map { if (it.id == community.id) community else it }
    }

    private fun recordJoined(community: Community) {
        // Binds an empty response first when none is cached, so a join made before the first fetch
        // still counts for isMemberOf.
        val data = myCommunities() ?: MyCommunityResponse().also { GlobalContext.bind(GlobalContext.COMMUNITY_DATA, it) }
        val id = community.id ?: return
        // An id already present leaves both lists unchanged, so repeating a join adds no
        // duplicate. For example, ids [a] plus a stays [a], while [a] plus b becomes [a, b].
        if (data.communitiesId?.contains(id) != true) {
            data.communitiesId = (data.communitiesId ?: emptyList()) + id
            data.communities = (data.communities ?: emptyList()) + community
        }
    }

    private fun recordLeft(communityId: String) {
        // Removes the id and its community from both lists, and does nothing when no data is
        // cached.
        val data = myCommunities() ?: return
        data.communitiesId = data.communitiesId?.filter { it != communityId }
        data.communities = data.communities?.filter { it.id != communityId }
    }

    fun fetchMyCommunities(activity: Activity, showProgress: Boolean, callback: MyCommunitiesCallback) {
        val dialog = progress(activity, showProgress)
        api.getMyCommunities().enqueue(object : CustomCallback<MyCommunityResponse>() {
            override fun response(call: Call<MyCommunityResponse>, response: Response<MyCommunityResponse>) {
                dialog?.dismiss()
                if (response.isSuccessful) {
                    // The new answer replaces the cached data before the callback runs, so the
                    // callback already sees the updated membership.
                    GlobalContext.bind(GlobalContext.COMMUNITY_DATA, response.body())
                    callback.onSuccess(response.body())
                } else {
                    callback.onFailure()
                }
            }

            override fun failure(call: Call<MyCommunityResponse>, t: Throwable) {
                dialog?.dismiss()
                callback.onNoResponse()
            }
        })
    }

    fun fetchRecommendedCommunities(activity: Activity, showProgress: Boolean, callback: RecommendedCommunitiesCallback) {
        val dialog = progress(activity, showProgress)
        api.getRecommendedCommunities().enqueue(object : CustomCallback<MutableList<Community>>() {
            override fun response(call: Call<MutableList<Community>>, response: Response<MutableList<Community>>) {
                dialog?.dismiss()
                if (response.isSuccessful) callback.onSuccess(response.body()) else callback.onFailure()
            }

            override fun failure(call: Call<MutableList<Community>>, t: Throwable) {
                dialog?.dismiss()
                callback.onNoResponse()
            }
        })
    }

    fun fetchCommunity(activity: Activity, communityId: String, showProgress: Boolean, callback: CommunityCallback) {
        val dialog = progress(activity, showProgress)
        api.getCommunity(communityId).enqueue(object : CustomCallback<Community>() {
            override fun response(call: Call<Community>, response: Response<Community>) {
                dialog?.dismiss()
                if (response.isSuccessful) callback.onSuccess(response.body()) else callback.onError(errorMessage(response))
                // onFinished follows both the success and error branches, and the failure branch
                // below, which makes it the place for cleanup.
                callback.onFinished()
            }

            override fun failure(call: Call<Community>, t: Throwable) {
                dialog?.dismiss()
                callback.onNoResponse()
                callback.onFinished()
            }
        })
    }

    fun createCommunity(activity: Activity, name: String, description: String, showProgress: Boolean,
                        callback: CommunityCallback) {
        val dialog = progress(activity, showProgress)
        api.createCommunity(mapOf("name" to name, "description" to description)).enqueue(object : CustomCallback<Community>() {
            override fun response(call: Call<Community>, response: Response<Community>) {
                dialog?.dismiss()
                val community = response.body()
                if (response.isSuccessful) {
                    // The new community is recorded as joined only when the server returns it.
                    if (community != null) {
                        recordJoined(community)
                    }
                    callback.onSuccess(community)
                } else {
                    callback.onError(errorMessage(response))
                }
                callback.onFinished()
            }

            override fun failure(call: Call<Community>, t: Throwable) {
                dialog?.dismiss()
                callback.onNoResponse()
                callback.onFinished()
            }
        })
    }

    /**
     * On success the community's member count is the server's and the user counts as a member.
     */
    fun joinCommunity(activity: Activity, community: Community?, showProgress: Boolean, callback: JoinCommunityCallback) {
        val id = community?.id
        // Without a usable id the failure is reported at once, and no request is sent and no
        // dialog is shown.
        if (community == null || id.isNullOrEmpty()) {
            callback.onFailure()
            return
        }
        val dialog = progress(activity, showProgress)
        api.joinCommunity(id).enqueue(object : CustomCallback<JoinCommunityResponse>() {
            override fun response(call: Call<JoinCommunityResponse>, response: Response<JoinCommunityResponse>) {
                dialog?.dismiss()
                if (response.isSuccessful) {
                    // The community object passed in is changed in place, so callers holding it
                    // see the new count; it keeps its old count when the server sends none.
                    response.body()?.membersCount?.let { community.membersCount = it }
                    recordJoined(community)
                    callback.onSuccess(response.body())
                } else {
                    callback.onFailure()
                }
            }

            override fun failure(call: Call<JoinCommunityResponse>, t: Throwable) {
                dialog?.dismiss()
                // A failed call also reports onFailure, since this callback has no separate
                // no-response case.
                callback.onFailure()
            }
        })
    }

    /**
     * Leaves the community, or with disband (the owner) removes it for everyone.
     */
    fun leaveCommunity(activity: Activity, disband: Boolean, communityId: String, showProgress: Boolean,
                       callback: ActionCallback) {
        val dialog = progress(activity, showProgress)
        // Both endpoints answer with no body, and a success from either removes the community from
        // the cached lists.
        val call = if (disband) api.disbandCommunity(communityId) else api.leaveCommunity(communityId)
        call.enqueue(object : CustomCallback<Void>() {
            override fun response(call: Call<Void>, response: Response<Void>) {
                dialog?.dismiss()
                if (response.isSuccessful) {
                    recordLeft(communityId)
                    callback.onSuccess()
                } else {
                    callback.onFailure()
                }
            }

            override fun failure(call: Call<Void>, t: Throwable) {
                dialog?.dismiss()
                callback.onFailure()
            }
        })
    }

    /**
     * A negative page or page size asks for the whole leaderboard.
     */
    fun fetchLeaderboard(activity: Activity, communityId: String, page: Int, pageSize: Int, showProgress: Boolean,
                         callback: LeaderboardCallback) {
        val dialog = progress(activity, showProgress)
        // page and pageSize go to the server unchanged.
        api.getLeaderboard(communityId, page, pageSize).enqueue(object : CustomCallback<LeaderBoardResponse>() {
            override fun response(call: Call<LeaderBoardResponse>, response: Response<LeaderBoardResponse>) {
                dialog?.dismiss()
                if (response.isSuccessful) callback.onSuccess(response.body()) else callback.onFailure()
            }

            override fun failure(call: Call<LeaderBoardResponse>, t: Throwable) {
                dialog?.dismiss()
                callback.onFailure()
            }
        })
    }

    /**
     * Null names become empty strings, so the result has one entry per leaderboard result, in the
     * same order.
     */
    fun mapNames(results: List<LeaderBoardResult>): List<String> = results.map { it.name ?: "" }

    fun fetchActivities(activity: Activity, sort: String, communityId: String, callback: ActivitiesCallback) {
        // Shows no progress dialog.
        api.getStudySets(communityId, sort).enqueue(object : CustomCallback<List<CommunityStudySet>>() {
            override fun response(call: Call<List<CommunityStudySet>>, response: Response<List<CommunityStudySet>>) {
                if (response.isSuccessful) callback.onSuccess(response.body(), sort) else callback.onFailure(sort)
            }

            override fun failure(call: Call<List<CommunityStudySet>>, t: Throwable) {
                callback.onFailure(sort)
            }
        })
    }

    fun voteStudySet(studySet: CommunityStudySet?, listId: String?, activity: Activity, isUpVote: Boolean,
                     callback: ActionCallback) {
        // Only the list id decides which set is voted on; a null set or a missing id fails without
        // sending a request.
        if (studySet == null || listId.isNullOrEmpty()) {
            callback.onFailure()
            return
        }
        api.voteStudySet(listId, mapOf("up_vote" to isUpVote)).enqueue(object : CustomCallback<Void>() {
            override fun response(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) callback.onSuccess() else callback.onFailure()
            }

            override fun failure(call: Call<Void>, t: Throwable) {
                callback.onFailure()
            }
        })
    }

    /**
     * Shares one of the member's custom lists into a community as a study set.
     */
    fun addStudySet(activity: Activity, communityId: String, customList: CustomList, callback: ActionCallback) {
        // Always shows the progress dialog, unlike the other calls, where the caller decides.
        val dialog = progress(activity, true)
        // A null list name is sent as an empty string, and the list and tag ids are sent as given.
        val body = mapOf("list_id" to customList.listId, "name" to (customList.name ?: ""), "tag_id" to customList.tagId)
        api.addStudySet(communityId, body).enqueue(object : CustomCallback<CommunityStudySet>() {
            override fun response(call: Call<CommunityStudySet>, response: Response<CommunityStudySet>) {
                dialog?.dismiss()
                if (response.isSuccessful) callback.onSuccess() else callback.onFailure()
            }

            override fun failure(call: Call<CommunityStudySet>, t: Throwable) {
                dialog?.dismiss()
                callback.onFailure()
            }
        })
    }

    /**
     * The study set to open for a community set: its list, under the list's id and name.
     */
    fun getStudySet(studySet: CommunityStudySet?): StudySet? {
        val listId = studySet?.listId
        if (studySet == null || listId.isNullOrEmpty()) {
            return null
        }
        // The study set starts with an empty item list, and only its id and name are filled in.
        return StudySet(listId, studySet.name, ArrayList())
    }

    fun createInviteTask(activity: Activity, communityId: String?): InviteTask {
        // A null id is looked up as an empty string. When the community is not among the user's
        // own, the one bound under GlobalContext.COMMUNITY is used instead.
        val community = findCommunity(communityId ?: "") ?: GlobalContext.get(GlobalContext.COMMUNITY)
        return InviteTask(activity, community)
    }
}
