package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

/**
 * The D0-D7 first-week plan: whether it is on, and the module to open for each goal and level
 * key (with a "default" entry).
 */
data class D0D7CustomizedContent(
        @SerializedName("enabled")
        val enabled: Boolean? = false,

        @SerializedName("modules")
        val modules: Map<String, String>? = null
)
