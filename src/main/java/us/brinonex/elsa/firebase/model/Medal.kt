package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * With no defaults, Gson leaves a missing medals key null despite the non-null type.
 */
data class Medal(
    @SerializedName("new_design")
    val newDesign: Boolean,
    @SerializedName("medals")
    val medals: MutableList<MedalScore>
)
