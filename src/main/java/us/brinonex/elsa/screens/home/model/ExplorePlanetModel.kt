package us.brinonex.elsa.screens.home.model

/**
 * Score and lesson completion default to 0, while lesson counts stay null when absent.
 */
data class ExplorePlanetModel(
    val name: String?,
    val themeId: String?,
    val iconLink: String?,
    val scorePercentage: Int = 0,
    val finishedLessonCount: Int?,
    val totalLessonCount: Int?,
    val moduleIds: List<String>?,
    val isBootStrap: Boolean?,
    val lessonCompletionPercentage: Int = 0
)
