/*
 * Gson model with one nullable string read from the web_view key.
 */
package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

data class Action(
        @SerializedName("web_view")
        val webView: String?
)
