package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor. Gson then keeps these
 * defaults for keys missing from the JSON.
 */
data class SongMetaData(@SerializedName("start_time") var startTime: String = "",
                        @SerializedName("end_time") var endTime: String = "",
                        @SerializedName("sentence") var sentence: String = "",
                        @SerializedName("start_long") var startLong: Long = 0,
                        @SerializedName("end_long") var endLong: Long = 0)
