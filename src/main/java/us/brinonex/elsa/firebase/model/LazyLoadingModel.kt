package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All three flags are required. Gson leaves a missing key as false, since no constructor default
 * is run.
 */
data class LazyLoadingModel(
        @SerializedName("general")
        val general: Boolean,
        @SerializedName("speaker_button")
        val speakerButton: Boolean,
        @SerializedName("assessment")
        val assessment: Boolean
)
