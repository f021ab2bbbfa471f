package us.brinonex.elsa.api.firebase.firestore.model.week.challenge

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin non-null types, so a missing key still leaves null here.
 */
data class EventPrize(
        @SerializedName("icon_url") val iconUrl: String,
        @SerializedName("prize_value") val prize: String,
        @SerializedName("order") val order: Int,
        @SerializedName("title_lokalise_key") val titleKey: String)
