package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields may be null when the version or content key is absent.
 */
data class OnBoardingV4Model(
    @SerializedName("version")
    val version: String?,

    @SerializedName("content")
    val content: List<OnBoardingV4Content>?
)
