package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable with no defaults, so any key missing from the JSON reads as null.
 */
data class OnBoardingV4Content(
    @SerializedName("lang")
    val language: String?,

    @SerializedName("english-proficiency-title")
    val englishProficiencyTitle: String?,

    @SerializedName("english-proficiency-subtitle")
    val englishProficiencySubtitle: String?,
)
