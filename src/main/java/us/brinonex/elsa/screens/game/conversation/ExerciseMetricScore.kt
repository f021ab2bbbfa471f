package us.brinonex.elsa.screens.game.conversation

/**
 * One metric row; isInfoOpen is mutable so the info panel state persists across rebinding.
 */
data class ExerciseMetricScore(
        val descriptionType: String,
        val metricIconId: Int,
        val metricTitle: String,
        val infoText: String,
        val hint: String,
        val scorePercentage: String?,
        var isInfoOpen: Boolean = false)
