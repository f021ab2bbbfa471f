/*
 * Mutable Gson model of one tag. Only tagId and order are non-null, defaulting to empty and 0. The
 * colours, the gradient list and the category list order default to null, and the other strings to
 * empty.
 */
package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

data class CLTag(
        @SerializedName("tag_id")
        var tagId: String = "",

        @SerializedName("order")
        var order: Int = 0,

        @SerializedName("tag_name")
        var tagName: String? = "",

        @SerializedName("icon")
        var icon: String? = "",

        @SerializedName("tag_icon_url")
        var tagIconUrl: String? = "",

        @SerializedName("tag_color")
        var tagColor: String? = null,

        @SerializedName("tag_bg_url")
        var tagBgUrl: String? = "",

        @SerializedName("tag_bg_gradient_color")
        var tagBgGradientColor: List<String>? = null,

        @SerializedName("category_list_order")
        var categoryListOrder: Long? = null
)
