package us.brinonex.elsa.api.clubserver.server.model.community

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson uses, and keys
 * missing from the JSON keep these defaults. An explicit JSON null still overwrites them, so
 * callers must handle null in every field. Dates are kept as raw strings, unparsed.
 */
data class Community(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("owner_id")
    var ownerId: String? = "",
    @SerializedName("last_update")
    var lastUpdate: String? = "",
    @SerializedName("members_count")
    var membersCount: Int? = 0,
    @SerializedName("motd")
    var motd: String? = "",
    @SerializedName("points")
    var points: Int? = 0,
    @SerializedName("leaderboard_reset_date")
    var leaderboardResetDate: String? = "",
    @SerializedName("last_leaderboard_reset_datetime")
    var lastLeaderboardResetDatetime: String? = "",
    @SerializedName("owner_name")
    var ownerName: String? = "",
    @SerializedName("color")
    var color: String? = "",
    @SerializedName("is_elsa_community")
    var isElsaCommunity: Boolean? = false,
    @SerializedName("logo_url")
    var logoUrl: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("banner_url")
    var bannerUrl: String? = "",
    @SerializedName("message")
    var message: String? = ""
)
