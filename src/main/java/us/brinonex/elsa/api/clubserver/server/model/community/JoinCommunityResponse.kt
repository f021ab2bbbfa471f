package us.brinonex.elsa.api.clubserver.server.model.community

import com.google.gson.annotations.SerializedName

/**
 * The club server's answer to a join: the community as it stands after the join.
 */
data class JoinCommunityResponse(
    @SerializedName("community_id")
    var communityId: String? = "",
    @SerializedName("members_count")
    var membersCount: Int? = 0,
    @SerializedName("message")
    var message: String? = ""
)
