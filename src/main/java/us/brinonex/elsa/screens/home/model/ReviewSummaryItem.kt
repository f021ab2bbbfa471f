package us.brinonex.elsa.screens.home.model

import us.brinonex.elsa.learning.model.LearnedExercise

/**
 * Every header and exercise field is nullable, so which ones an item fills depends on its type;
 * readers must handle null.
 */
data class ReviewSummaryItem(val type: ItemType,
                             val headerTitle: String?,
                             val headerDescription: String?,
                             val headerIconId: Int?,
                             val learnedExercise: LearnedExercise?,
                             val showTrialLabel: Boolean?)
