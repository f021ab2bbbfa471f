package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

data class ProgressTodayV3(
    @SerializedName("version")
    val version: String = "v3.1",
) {
    companion object {
        /**
         * Builds a new instance on every access; compare by value, not identity.
         */
        val default: ProgressTodayV3
            get() = ProgressTodayV3("v3.1")
    }
}
