package us.brinonex.elsa.api.clubserver.server.model.community

import com.google.gson.annotations.SerializedName

/**
 * Absent keys give empty lists, but a JSON null yields null.
 */
data class MyCommunityResponse(
    @SerializedName("communities_id")
    var communitiesId: List<String>? = ArrayList(),
    @SerializedName("communities")
    var communities: List<Community>? = ArrayList()
)
