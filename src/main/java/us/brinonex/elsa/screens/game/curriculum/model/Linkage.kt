package us.brinonex.elsa.screens.game.curriculum.model

import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType

data class Linkage(
        var startIndex: Int,
        var endIndex: Int,
        var phraseIndex: Int,
        var scoreType: String? = "",
) {
    /**
     * Maps the stored name to a score type; the default empty name is passed through as is.
     */
    fun getScore(): PhonemeScoreType? {
        return PhonemeScoreType.fromName(scoreType)
    }

}
