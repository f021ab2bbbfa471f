/*
 * Two Gson-mapped classes: a page holding a total count and its rows, and the row type with user
 * id, name, points and rank.
 */
package us.brinonex.elsa.api.clubserver.server.model.community

import com.google.gson.annotations.SerializedName

/**
 * One page of a community's members ranked by points.
 */
data class LeaderBoardResponse(
    @SerializedName("total")
    var total: Int? = 0,
    @SerializedName("results")
    var results: List<LeaderBoardResult>? = ArrayList()
)

/**
 * A single row of a page; every field is nullable.
 */
data class LeaderBoardResult(
    @SerializedName("user_id")
    var userId: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("points")
    var points: Int? = 0,
    @SerializedName("rank")
    var rank: Int? = 0
)
