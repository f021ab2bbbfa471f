package us.brinonex.elsa.firestore.model

import com.google.gson.annotations.SerializedName

data class CLUserPhraseResult(
        @SerializedName("word")
        var word: String? = "",

        @SerializedName("score")
        var score: Double? = null,

        @SerializedName("decision")
        var decision: String? = null
)
