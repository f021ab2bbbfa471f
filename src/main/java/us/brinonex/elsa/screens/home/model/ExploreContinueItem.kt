package us.brinonex.elsa.screens.home.model

/**
 * Either planet or topic may be set; both default to null, so the type alone does not guarantee
 * one is present.
 */
data class ExploreContinueItem(
    val itemTypeExplore: ExploreContinueType?,
    val planet: ExplorePlanetModel? = null,
    val topic: ExploreTopicModel? = null
)
