package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

/**
 * Mutable Gson model of one word's result: the score, decision and score type default to null,
 * while the start and end index default to 0.
 */
data class CLUserPhraseResult(
        @SerializedName("word")
        var word: String? = "",

        @SerializedName("score")
        var score: Double? = null,

        @SerializedName("decision")
        var decision: String? = null,

        @SerializedName("score_type")
        var scoreType: String? = null,

        @SerializedName("start_index")
        var startIndex: Int = 0,

        @SerializedName("end_index")
        var endIndex: Int = 0
)
