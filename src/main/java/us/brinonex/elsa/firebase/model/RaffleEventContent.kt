package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults to empty strings, but an explicit JSON null still gives null.
 */
data class RaffleEventContent (
        @SerializedName("lang")
        val lang: String? = "",

        @SerializedName("button_title")
        val buttonTitle: String? = ""
)
