package us.brinonex.elsa.api.firebase.firestore.model.week.challenge

import com.google.gson.annotations.SerializedName

/**
 * Top-level model holding the event info beside its list of challenges.
 */
class WeeklyChallenges(
        @SerializedName(value = "event_info") val eventInfo: EventInfo,
        @SerializedName(value = "challenges") val challenges: List<Challenge>)
