package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are non-null Kotlin types, but Gson can still store null when a key is missing from
 * the JSON. Callers reading remote data should therefore not rely on the non-null types.
 */
data class GetProPopupInfoV2(
    // Version of pop-up
    @SerializedName("version")
    val version: String,

    // Language code of the info
    @SerializedName("lang")
    val language: String,

    // Title of the pop-up
    @SerializedName("title_text")
    val titleText: String,

    // Subtitle of the pop-up
    @SerializedName("subtitle_text")
    val subtitleText: String,

    // Header entries of the benefits section
    @SerializedName("benefit_header")
    val benefitHeader: List<String>,

    // Benefits shown in the pop-up
    @SerializedName("benefits")
    val benefits: List<ProPopupBenefit>,

    // Subscription button text of the pop-up
    @SerializedName("button_text")
    val buttonText: String,

    // Subscription button under text of the pop-up
    @SerializedName("button_under_text")
    val buttonUnderText: String,

    // Initial membership package selected when the pop-up opens
    @SerializedName("package")
    val membershipPackage: String,

    // Text of the no button of the pop-up
    @SerializedName("no_button_text")
    val noButtonText: String
)
