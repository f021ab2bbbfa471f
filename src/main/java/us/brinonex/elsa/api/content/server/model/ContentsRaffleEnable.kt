package us.brinonex.elsa.api.content.server.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds instances without these defaults, so a missing key still yields null; callers must
 * null-check.
 */
data class ContentsRaffleEnable(
        @SerializedName("lang") val lang: String? = "",
        @SerializedName("button_title") val buttonTitle: String? = ""
)
