package us.brinonex.elsa.screens.home.model

/**
 * Only the release type is required; every other field may be null.
 */
data class ExploreNewReleaseItem(
    val newReleaseType: NewReleaseType,
    val moduleId: String?,
    val moduleNameEn: String?,
    val newFeatureReleaseId: NewFeatureReleaseId?,
    val imageLink: String?,
    val title: String?,
    val subtitle: String?,
    val sectionTitle: String?
)
