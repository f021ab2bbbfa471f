package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can use the no-arg constructor and keeps 2100 and 5 for
 * absent keys.
 */
data class NotificationTime(
    @SerializedName("value")
    val value: Int? = 2100,

    @SerializedName("random")
    val random: Int? = 5
)
