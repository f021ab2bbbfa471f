/*
 * Holds one newsfeed entry decoded by Gson, with each property bound to its snake_case JSON key
 * through @SerializedName. Because every constructor parameter has a default, Kotlin emits a
 * no-argument constructor, so keys absent from the JSON keep these defaults while an explicit JSON
 * null stores null.
 */
package us.brinonex.elsa.api.user.server.model.newsfeed

import com.google.gson.annotations.SerializedName

/**
 * The numeric timestamps default to null rather than zero, so a missing time stays distinguishable
 * from epoch zero.
 */
data class Payload (
    @SerializedName("id")
    var id: String? = "",

    @SerializedName("created_at")
    var createdAt: Long? = null,

    @SerializedName("created_at_utc")
    var createdAtUtc: String? = "",

    @SerializedName("updated_at")
    var updatedAt: Int? = null,

    @SerializedName("updated_at_utc")
    var updatedAtUtc: String? = "",

    @SerializedName("author")
    var author: String? = "",

    @SerializedName("description")
    var description: String? = "",

    @SerializedName("images")
    var images: List<String>? = null,

    @SerializedName("likes")
    var likes: Int? = 0,

    @SerializedName("deep_link")
    var deepLink: String? = "",

    @SerializedName("since")
    var since: String? = "",

    @SerializedName("author_display_name")
    var authorDisplayName: String? = "",

    @SerializedName("author_avatar")
    var authorAvatar: String? = "",

    @SerializedName("liked")
    var liked: Boolean? = false
)
