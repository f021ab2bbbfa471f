package us.brinonex.elsa.screens.home.model

import us.brinonex.elsa.learning.model.LearnedExercise

/**
 * Both fields are nullable and mutable, so they can be filled in after construction.
 */
data class ReviewExerciseData(var isMastered: Boolean?, var latestExercise: LearnedExercise?)
