/*
 * Mutable Gson model of one phrase; the strings default to empty and the created date to null, and
 * as a data class it compares by every field, the date included.
 */
package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class CLPhrase(
        @SerializedName("phrase_id")
        var phraseId: String? = "",

        @SerializedName("created")
        var created: Date? = null,

        @SerializedName("phrase")
        var phrase: String? = "",

        @SerializedName("audio_url")
        var audioUrl: String? = "",

        @SerializedName("transcript")
        var transcript: String? = "",

        @SerializedName("translation")
        var translation: String? = "",

        @SerializedName("definition")
        var definition: String? = ""
)
