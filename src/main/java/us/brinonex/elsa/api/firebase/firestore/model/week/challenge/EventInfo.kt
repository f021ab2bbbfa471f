package us.brinonex.elsa.api.firebase.firestore.model.week.challenge

import com.google.gson.annotations.SerializedName

/**
 * Properties map to JSON keys through SerializedName, so renaming a property is harmless but
 * editing an annotation value stops that key from parsing.
 */
data class EventInfo(
        @SerializedName("event_prize") val eventPrize: String,
        @SerializedName("winner_announce_url") val fbUrl: String,
        @SerializedName("rules_url") val rulesUrl: String,
        @SerializedName("prizes") val prizes: List<EventPrize>)
