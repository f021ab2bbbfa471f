package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson does not run Kotlin default values, so an absent "version" key leaves this null, not empty.
 */
class IntonationModel(
    @SerializedName("version")
    val verson: String? = ""
)
