package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

/**
 * Both values default to empty strings but may still be null after deserialising.
 */
data class FireStoreData(
    @SerializedName("firstore_user_id")
    val fsUserId: String? = "",
    @SerializedName("firstore_token")
    val token: String? = ""
)
