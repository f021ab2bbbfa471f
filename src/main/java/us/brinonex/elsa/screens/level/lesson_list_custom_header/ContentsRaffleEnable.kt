package us.brinonex.elsa.screens.level.lesson_list_custom_header

import com.google.gson.annotations.SerializedName

/**
 * Raffle button text for one language, keyed by lang.
 */
data class ContentsRaffleEnable(
    @SerializedName("lang")
    val lang: String? = "",
    @SerializedName("button_title")
    val buttonTitle: String? = ""
)
