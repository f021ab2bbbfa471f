package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Both lists stay null, not empty, when their JSON keys are missing, so check before iterating.
 */
data class CovidKaraokeJsonModel(
        @SerializedName("id") val id: String = "",
        @SerializedName("singalong") var singalong: ArrayList<SongMetaData>? = null,
        @SerializedName("exercises") var exercises: ArrayList<SongMetaData>? = null
)
