/*
 * Holds a user's name, id and counts of owned and favorited custom lists under snake_case keys;
 * absent keys leave empty strings and zero counts.
 */
package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

data class FsUser(
        @SerializedName("user_name")
        var userName: String? = "",

        @SerializedName("user_id")
        var userId: String? = "",

        @SerializedName("owned_custom_list_count")
        var ownedCustomListCount: Int? = 0,

        @SerializedName("favorite_custom_list_count")
        var favoriteCustomListCount: Int? = 0
)
