package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so Kotlin callers may omit any of them. Gson may still
 * leave a field null when the JSON lacks its key, so readers must handle null as well as empty.
 */
data class GetProPopupInfo(
    @SerializedName("lang")
    val language: String? = "",

    // Title of the pop-up
    @SerializedName("title_text")
    val titleText: String? = "",

    // Subtitle of the pop-up
    @SerializedName("subtitle_text")
    val subtitleText: String? = "",

    // Subtitle highlighted part of the pop-up
    @SerializedName("subtitle_text_highlighted")
    val subtitleTextHighlighted: String? = "",

    // Benefit 1 of the pop-up
    @SerializedName("benefit1_text")
    val benefit1Text: String? = "",

    // Benefit 2 of the pop-up
    @SerializedName("benefit2_text")
    val benefit2Text: String? = "",

    // Subscription button text of the pop-up
    @SerializedName("button_text")
    val buttonText: String? = "",

    // Subscription button under text of the pop-up
    @SerializedName("button_under_text")
    val buttonUnderText: String? = "",

    // Initial membership package selected when the pop-up opens
    @SerializedName("package")
    val membershipPackage: String? = ""

) {
    /**
     * The fallback content is English, and its preselected package is the quarterly paid trial
     * named by the last argument.
     */
    companion object {
        // Default pop-up info
        fun getDefaultProPopupInfo() : GetProPopupInfo {
            // Arguments are positional in declaration order, so reordering the constructor
            // parameters would silently shift these texts into the wrong fields.
            return GetProPopupInfo("en", "Today only",
                    "Try Pro Plan ", "7 days free", "1200+ Pro lessons", "Speaking assessment test",
                    "Try 7 days for free", "per quarter after 7 days free", "three_months_paid_trial_membership")
        }
    }
}
