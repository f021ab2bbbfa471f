package us.brinonex.elsa.screens.helper

import android.content.Intent

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken

import java.util.Collections

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.Category
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.model.ExploreTopicBannerModel
import us.brinonex.elsa.screens.home.model.ExploreTopicModel
import us.brinonex.elsa.screens.home.model.ExploreTopicResponseModel
import us.brinonex.elsa.screens.level.LevelsScreenActivity
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.LocaleHelper

/**
 * Builds the topic lists for the topics screen from the global ContentHolder and the
 * "topic_banner_v2" remote config, and tracks which saved topics can be continued.
 */
class TopicsScreenHelper(private var activity: ScreenBase?, private val analyticsTracker: AnalyticsTracker?) {

    var selectedSection: Category? = null
    /**
     * Category id to listed topics; one topic object is shared by every list it falls in, and
     * ALL_TOPIC_CATEGORY_ID holds every listed topic.
     */
    private val categoryTopicsMap = HashMap<Int, MutableList<ExploreTopicModel>>()
    private var contentHolder: ContentHolder? = null
    // One slot per saved topic id, in saved order; empty slots stay null
    private var lastSavedTopics = mutableListOf<ExploreTopicModel?>()

    companion object {
        const val ALL_TOPICS_CATEGORY_NAME = "All Topics"
        const val NEW_CATEGORY_NAME = "New"
        const val ALL_TOPIC_CATEGORY_ID = 1000
    }

    fun getAllTopicsCategory(): Category {
        return Category(
            ALL_TOPIC_CATEGORY_ID, ALL_TOPICS_CATEGORY_NAME,
            hashMapOf(Language.ENGLISH.languageCode to ALL_TOPICS_CATEGORY_NAME), 0
        )
    }

    fun getSelectedCategoryId(): Int? = selectedSection?.id

    fun getLastSavedTopicModels(): List<ExploreTopicModel> {
        return lastSavedTopics.filterNotNull()
    }

    fun getSortedCategories(): MutableList<Category> {
        val finalList = mutableListOf<Category>()
        if (categoryTopicsMap.isNotEmpty() && contentHolder != null) {
            val categories = categoryTopicsMap.keys.toMutableList()
            // Dropped here because it has no ContentHolder category, so it is inserted by hand
            // below.
            categories.remove(ALL_TOPIC_CATEGORY_ID)
            for (categoryId in categories) {
                contentHolder?.getCategoryById(categoryId)?.let { category ->
                    category.isPressed = false
                    finalList.add(category)
                }
            }
            Collections.sort(finalList, object : Comparator<Category> {
                override fun compare(p0: Category, p1: Category): Int = p0.order.minus(p1.order)
            })
            // All Topics goes second, after the lowest-order category, which is the one selected
            // at start.
            finalList.add(minOf(1, finalList.size), getAllTopicsCategory())
            finalList[0].isPressed = true
        }

        return finalList
    }

    fun initCategoryTopicMap() {
        val exploreResponse = getExploreTopicBannerModels()
        val currentLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)

        val allTopicList = mutableListOf<ExploreTopicModel>()
        contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        contentHolder?.topics?.let {
            // Must run before addInContinueTopicsList, which only fills slots that already exist.
            initEmptyTopicModelsList()
            categoryTopicsMap.clear()
            for (topic in contentHolder?.topics ?: arrayListOf()) {
                if (!topic.listed) continue
                val topicName = if (topic.name.isNullOrEmpty()) "" else topic.name
                val topicId = if (topic.topicId.isNullOrEmpty()) "" else topic.topicId

                val exploreTopicModel = getExploreTopicModel(topicId, topicName, exploreResponse)
                var numberOfLessons = 0
                var finishedLessons = 0

                val moduleIds = mutableListOf<String>()

                for (module in contentHolder?.getModulesFromTopicId(topic.topicId) ?: arrayListOf()) {
                    numberOfLessons += module.lessons.size
                    finishedLessons += contentHolder?.getLessonFinishedCount(module) ?: 0
                    moduleIds.add(module.moduleId)
                }
                // Topics with no lessons are dropped, which also keeps the percentage below from
                // dividing by zero.
                if (numberOfLessons <= 0) continue
                // Hidden topics are dropped only after lesson counting; they reach neither the
                // category lists nor the saved slots.
                if (exploreTopicModel?.isHidden == true) continue

                val exploreTopic: ExploreTopicModel = ExploreTopicModel(topic.topicId,
                    topic.getNamesI18n(currentLanguageCode),
                    topic.bgImageLink,
                    Math.round(finishedLessons.toDouble() * 100 / numberOfLessons).toInt(),
                    moduleIds,
                    exploreTopicModel?.imageLink ?: "",
                    finishedLessons,
                    numberOfLessons)

                allTopicList.add(exploreTopic)
                addInContinueTopicsList(exploreTopic)
                for (categoryId in topic.categories) {
                    contentHolder?.getCategoryById(categoryId)?.let { category ->
                        if (!categoryTopicsMap.containsKey(category.id)) {
                            categoryTopicsMap[category.id] = ArrayList()
                        }
                        if (category.name.equals(NEW_CATEGORY_NAME, true)) {
                            // Set on the shared object, so the topic shows as new in every
                            // category list and in All Topics.
                            exploreTopic.isNew = true
                        }
                        categoryTopicsMap[category.id]?.add(exploreTopic)
                    }
                }
            }
        }

        // Always replaced, even when ContentHolder has no topics, in which case it becomes an
        // empty list.
        categoryTopicsMap[ALL_TOPIC_CATEGORY_ID] = allTopicList
    }

    fun getTopics(contentHolder: ContentHolder?): List<ExploreTopicModel> {
        val exploreResponse = getExploreTopicBannerModels()
        val currentLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)

        val exploreList = mutableListOf<ExploreTopicModel>()

        if (contentHolder?.topics != null) {
            for (topic in contentHolder.topics) {
                if (topic.listed) {
                    val topicName = topic.name
                    val topicId = topic.topicId
                    val exploreTopicModel = getExploreTopicModel(topicId, topicName, exploreResponse)
                    var numberOfLessons = 0
                    var finishedLessons = 0

                    val moduleIds = mutableListOf<String>()

                    for (module in contentHolder.modules) {
                        if (topic.topicId == module.topicId) {
                            numberOfLessons += module.lessons.size
                            finishedLessons += contentHolder.getLessonFinishedCount(module)
                            moduleIds.add(module.moduleId)
                        }
                    }
                    if (numberOfLessons <= 0) continue
                    if (exploreTopicModel?.isHidden == true) continue

                    exploreList.add(ExploreTopicModel(topic.topicId,
                        topic.getNamesI18n(currentLanguageCode),
                        topic.bgImageLink, Math.round(finishedLessons.toDouble() * 100 / numberOfLessons).toInt(),
                        moduleIds,
                        exploreTopicModel?.imageLink ?: ""))
                }
            }

        }

        return exploreList
    }

    fun getExploreTopicModel(topicId: String, topicName: String,
                             exploreResponse: List<ExploreTopicBannerModel>?):
            ExploreTopicResponseModel? {
        // A banner applies only when both topic id and title match exactly; the first match wins.
        exploreResponse?.forEach { exploreTopicModel ->
            if ((topicId.contentEquals(exploreTopicModel.topicId) &&
                        topicName.contentEquals(exploreTopicModel.title))) {
                return ExploreTopicResponseModel(exploreTopicModel.isHidden,
                    exploreTopicModel.bgImage)
            }
        }
        return null
    }

    private fun getExploreTopicBannerModels(): List<ExploreTopicBannerModel>? {
        val firebaseRemoteConfig: FirebaseRemoteConfig? =
            GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        // An empty string is parsed when remote config is not available.
        val response = firebaseRemoteConfig?.getString("topic_banner_v2") ?: ""
        val type = object : TypeToken<java.util.ArrayList<ExploreTopicBannerModel>>() {}.type
        val model = GsonFactory.fromJson("topic_banner_v2", response, type) as List<*>?

        return model?.filterIsInstance(ExploreTopicBannerModel::class.java)
    }

    fun getTopicModelsByCategoryId(id: Int): MutableList<ExploreTopicModel>? {
        return categoryTopicsMap.get(id)
    }

    fun gotoLevelsScreen(moduleIds: List<String>) {
        val levelIntent = Intent(activity, LevelsScreenActivity::class.java)
        levelIntent.putStringArrayListExtra("modules.array.key",
            ArrayList(moduleIds))
        levelIntent.putExtra("start.from.explore", true)
        // The result comes back to the activity with request code 1234.
        activity?.startActivityForResult(levelIntent, 1234)
    }

    fun addInContinueTopicsList(topicModel: ExploreTopicModel) {
        val savedTopics = GlobalContext.get<Preference>(GlobalContext.PREFS)
            ?.contentPrefs?.savedTopics
        if (savedTopics.isNullOrEmpty()) return
        for (index in savedTopics.indices) {
            // Case-insensitive match; the slot index is the topic's position in the saved list,
            // and only the first match is filled.
            if (savedTopics[index].equals(topicModel.topicId, true)) {
                // Guards against the saved list having grown since initEmptyTopicModelsList sized
                // the slots.
                if (index < lastSavedTopics.size) {
                    lastSavedTopics[index] = topicModel
                }
                break
            }
        }
    }

    fun trackCategorySelected(sectionName: String?) {
        if (sectionName != null) {
            val values = HashMap<String, String>()
            values["Section"] = sectionName
            analyticsTracker?.recordEventWithParams(AnalyticsEvent.TOPICS_SCREEN_SECTION_CLICK, values)
        }
    }

    fun trackTopicSelected(sectionName: String?, topicId: String?) {
        if (!sectionName.isNullOrEmpty() && !topicId.isNullOrEmpty()) {
            val values = HashMap<String, String>()
            values["Section"] = sectionName
            values["Topic Id"] = topicId
            analyticsTracker?.recordEventWithParams(AnalyticsEvent.TOPICS_SCREEN_TOPIC_SELECT, values)
        }
    }

    fun trackTopicSelected(topicId: String?) {
        trackTopicSelected(selectedSection?.name, topicId)
    }

    /**
     * Sizes lastSavedTopics to the saved ids; slots for topics that are never added stay null and
     * getLastSavedTopicModels skips them.
     */
    fun initEmptyTopicModelsList() {
        val savedTopics = GlobalContext.get<Preference>(GlobalContext.PREFS)
            ?.contentPrefs?.savedTopics
        lastSavedTopics.clear()
        if (savedTopics.isNullOrEmpty()) return
        for (item in savedTopics) {
            lastSavedTopics.add(null)
        }
    }
}
