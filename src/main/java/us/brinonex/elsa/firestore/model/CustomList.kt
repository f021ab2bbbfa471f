package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Mutable Gson model of one custom list with its author, tag, counters and the ids of its phrases.
 * The counters are plain fields defaulting to 0, and nothing here ties phraseCount to the size of
 * phraseIds, which starts as a new empty list. The Kotlin names upvoteCount and downvoteCount map
 * to the keys up_vote_count and down_vote_count.
 */
data class CustomList(
        @SerializedName("list_id")
        var listId: String = "",

        @SerializedName("created")
        var created: Date? = null,

        @SerializedName("modified")
        var modified: Date? = null,

        @SerializedName("name")
        var name: String? = "",

        @SerializedName("author_id")
        var authorId: String? = "",

        @SerializedName("author_name")
        var authorName: String? = "",

        @SerializedName("tag_id")
        var tagId: String = "",

        @SerializedName("phrase_count")
        var phraseCount: Int = 0,

        @SerializedName("up_vote_count")
        var upvoteCount: Int = 0,

        @SerializedName("down_vote_count")
        var downvoteCount: Int = 0,

        @SerializedName("favorite_users_count")
        var favoriteUsersCount: Int = 0,

        @SerializedName("is_public")
        var isPublic: Boolean = false,

        @SerializedName("flagged_users_count")
        var flaggedUsersCount: Int = 0,

        @SerializedName("phrase_ids")
        var phraseIds: ArrayList<String> = ArrayList()
)
