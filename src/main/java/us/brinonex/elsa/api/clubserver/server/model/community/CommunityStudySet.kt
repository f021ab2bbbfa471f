package us.brinonex.elsa.api.clubserver.server.model.community

import com.google.gson.annotations.SerializedName
import us.brinonex.elsa.firestore.model.CLUser

/**
 * A study set (custom list) shared in a community, with its votes and the current user's own
 * marks on it.
 */
data class CommunityStudySet(
    @SerializedName("list_id")
    var listId: String? = "",
    @SerializedName("community_id")
    var communityId: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("author_id")
    var authorId: String? = "",
    @SerializedName("author_name")
    var authorName: String? = "",
    @SerializedName("tag_id")
    var tagId: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("up_vote_count")
    var upVoteCount: Int? = 0,
    @SerializedName("cl_user")
    var clUser: CLUser? = null
)
