package us.brinonex.elsa.screens.home.model

/**
 * Pairs a visibility flag with the image link to show.
 */
class ExploreTopicResponseModel(var isHidden: Boolean, var imageLink: String) {
}
