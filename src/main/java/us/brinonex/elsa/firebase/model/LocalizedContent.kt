package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * One entry per language, matched on lang. Defaults give a no-arg constructor, so missing keys
 * become empty strings or empty lists.
 */
data class LocalizedContent(
    @SerializedName("lang")
    val language: String = "",

    @SerializedName("header_text")
    val headerText: String = "",

    @SerializedName("bullets")
    val bullets: List<String> = emptyList(),

    @SerializedName("packages")
    val packages: List<PackageDetails> = emptyList(),

    @SerializedName("terms_text")
    val termsText: String = "",

    @SerializedName("restore_button_text")
    val restoreButtonText: String = ""
)
