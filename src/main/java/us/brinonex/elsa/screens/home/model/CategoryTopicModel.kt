package us.brinonex.elsa.screens.home.model

/**
 * The topic list is nullable; callers must handle null as well as empty.
 */
data class CategoryTopicModel(var categoryName: String, var topicModelList: List<ExploreTopicModel>?){
}
