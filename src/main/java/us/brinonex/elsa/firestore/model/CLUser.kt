/*
 * Mutable Gson model of one user's id, name and five flags from the keys shown; every flag
 * defaults to false and the id and name to empty.
 */
package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

data class CLUser(
        @SerializedName("user_id")
        var userId: String? = "",

        @SerializedName("user_name")
        var userName: String? = "",

        @SerializedName("is_author")
        var isAuthor: Boolean = false,

        @SerializedName("is_favorite")
        var isFavorite: Boolean = false,

        @SerializedName("is_flagged")
        var isFlagged: Boolean = false,

        @SerializedName("up_vote")
        var upVote: Boolean = false,

        @SerializedName("down_vote")
        var downVote: Boolean = false
)
