/*
 * Mutable Gson model pairing a phrase id and text with an integer score that defaults to 0.
 */
package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

data class CLUserPhrase(
        @SerializedName("phrase_id")
        var phraseId: String? = "",

        @SerializedName("phrase")
        var phrase: String? = "",

        @SerializedName("score")
        var score: Int = 0
)
