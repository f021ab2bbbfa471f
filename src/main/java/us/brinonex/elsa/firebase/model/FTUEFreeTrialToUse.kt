package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * The default id of "" covers a missing key but not an explicit null.
 */
data class FTUEFreeTrialToUse(
        @SerializedName("id") val id: String? = ""
)
