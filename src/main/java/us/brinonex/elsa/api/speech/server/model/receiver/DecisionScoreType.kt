/*
 * Maps a decision string to points and a color resource. INCORRECT and NO_SCORE both give 0 points
 * and differ only in their string and color.
 */
package us.brinonex.elsa.api.speech.server.model.receiver

import us.brinonex.elsa.R

/**
 * The speech server's decision for a word or sound; decision is the value it sends, score the
 * points it gives and color how it is shown.
 */
enum class DecisionScoreType(val decision: String, val score: Int, val color: Int) {
    CORRECT("correct", 10, R.color.green),
    WARNING("almost_correct", 8, R.color.yellow),
    INCORRECT("incorrect", 0, R.color.red),
    NO_SCORE("no_score", 0, R.color.white);

    override fun toString(): String {
        return decision
    }

    companion object {
        @JvmStatic
        fun fromDecision(decision: String?): DecisionScoreType? {
            // A linear search by exact match. Null or an unknown string returns null rather than a
            // default.
            return values().firstOrNull { it.decision == decision }
        }
    }
}
