package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonSyntaxException
import us.brinonex.elsa.api.content.server.model.InfluencerVideosModel
import us.brinonex.elsa.api.content.server.model.InterfaceElements
import us.brinonex.elsa.api.content.server.model.Topic
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.firebase.model.InfluencerTopicModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.utils.StringUtils

class InfluencerTopicsHelper(val topic: Topic?) {
    companion object {
        const val INFLUENCER_ASSETS: String = "influencer_assets"
        const val INFLUENCERS_TAG: String = "influencers"
        const val INTRO_VIDEO_TAG: String = "intro_video"
        const val GIFT_VIDEO_TAG: String = "gift_video"
        const val YOUTUBE_VIDEO_TYPE: String = "youtube"
        const val HOSTED_VIDEO_TYPE: String = "hosted"

        fun getInfluencerTopicsJson(): String? {
            val remoteConfig:FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            // Returns "" rather than null when remote config is unavailable, which the parser
            // treats as no model.
            return remoteConfig?.getString("flag_influencer_topics") ?: ""
        }
    }

    /**
     * Both properties are computed once at construction; influencerAssets must follow so it can
     * use topic.
     */
    val influencerTopicModel: InfluencerTopicModel? = parseInfluencerTopicModel(getInfluencerTopicsJson())
    val influencerAssets: InterfaceElements? = loadInfluencerAssets()

    // Load influencer assets
    private fun loadInfluencerAssets() : InterfaceElements? {
        if (topic == null){
            return null
        }
        val resourceList = topic.userInterfaceElements ?: emptyList()

        for (resource in resourceList){
            // Only the first element with the influencer assets screen id is parsed.
            if (StringUtils.equals(resource.screenId, INFLUENCER_ASSETS)){
                return GsonFactory.fromJson(resource.json, InterfaceElements::class.java) as? InterfaceElements
            }
        }
        return null
    }

    private fun parseInfluencerTopicModel(json: String?): InfluencerTopicModel? {
        if (json.isNullOrEmpty()){
            return null
        }
        return try {
            // Malformed JSON yields null instead of throwing, which disables the influencer topic.
            val influencerHolder = GsonFactory.fromJson(json, InfluencerTopicModel::class.java ) as? InfluencerTopicModel
            influencerHolder
        }
        catch (exception: JsonSyntaxException) {
            null
        }
    }

    private fun isModelEnabled() : Boolean{
        if (influencerTopicModel!= null){
            val enabled = influencerTopicModel.isEnabled
            return enabled ?: false
        }
        return false
    }

    // Get configured intro video model
    fun getInfluencerIntroVideo(): InfluencerVideosModel?{
        if (influencerAssets == null){
            return null
        }
        val videos = influencerAssets.videos

        if (videos.isNullOrEmpty()){
            return null
        }

        for (video in videos){
            val tags = video.tags ?: continue

            if (tags.isNotEmpty()){
                for (tag in tags){
                    // Returns the first video carrying the intro tag, in list order.
                    if (tag == INTRO_VIDEO_TAG){
                        return video
                    }
                }
            }
        }
        return null
    }

    // Get gifted video models
    fun getGiftVideos(): List<InfluencerVideosModel>?{
        if (influencerAssets == null){
            return null
        }
        val videoModels = arrayListOf<InfluencerVideosModel>()
        val videos = influencerAssets.videos

        if (videos.isNullOrEmpty()){
            // An empty list, not null, means assets exist but hold no videos.
            return videoModels
        }

        val lessonsPlayed = getLessonsPlayedPerMode()

        for (video in videos){
            val tags = video.tags ?: continue

            if (tags.isNotEmpty()){
                for (tag in tags){
                    // A video tagged gift more than once is added once per matching tag.
                    if (tag == GIFT_VIDEO_TAG){
                        val order = video.order

                        // A gift unlocks when its order is at most completed reward steps: mode 5
                        // and 12 lessons gives 2, unlocking orders 1 and 2. The flag is set on the
                        // shared model, never cleared.
                        if (order != null && order <= lessonsPlayed){
                            video.isVideoUnlocked = true
                        }

                        videoModels.add(video)
                    }
                }
            }
        }
        if (videoModels.size > 1){
            // Videos with a null order sort first.
            videoModels.sortBy { it.order }
        }
        return videoModels
    }

    private fun getLessonsPlayedPerMode() : Int{
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val lessonsPlayed = contentHolder?.getLessonsPlayedCountInTopic(topic?.topicId) ?: 0
        // Integer division; a configured mode of 0 would throw here.
        return lessonsPlayed / getMode()
    }

    // Get configurable MOD from firebase model if missing provide default of 5
    fun getMode(): Int {
        // Default step of 5 lessons per reward.
        return influencerTopicModel?.mode ?: 5
    }

    // Get next reward video count
    fun getNextRewardVideoId(prevLessonCount: Int, currentLessonCount: Int): Int {
        // No lesson progress means no new reward.
        if (prevLessonCount == currentLessonCount){
            return -1
        }
        // Returns the reward order only when the new count is an exact multiple of the mode: mode
        // 5, 9 to 10 gives 2; 10 to 11 gives -1.
        return if (isConditionToShowRewardVideo(currentLessonCount) && isNewReward(prevLessonCount, currentLessonCount)) currentLessonCount / getMode() else -1
    }

    private fun isConditionToShowRewardVideo(lessonCount: Int): Boolean {
        return lessonCount % getMode() == 0
    }

    private fun isNewReward(currentLessonCount: Int, newLessonCount: Int): Boolean {
        return currentLessonCount != newLessonCount
    }

    // Get reward video model on basis of order/id
    fun getNextRewardVideoModel(videoOrder: Int): InfluencerVideosModel?{
        if (influencerAssets == null){
            return null
        }
        val videos = influencerAssets.videos ?: emptyList()

        for (model in videos){
            if (model.order == videoOrder){
                return model
            }
        }
        return null
    }

    fun isInfluencerTopicEnabled() : Boolean{
        // Influencer topic is valid if,
        // Model is enabled in firebase remote config &&
        // Influencer json is available &&
        // Topic has influencers tag
        if (isModelEnabled() && influencerAssets != null){
            // Requires the literal influencers tag on the topic in addition to the enabled flag
            // and parsed assets.
            val tags = topic?.tags ?: emptyList()

            for (tag in tags){
                if (tag == INFLUENCERS_TAG){
                    return true
                }
            }
        }
        return false
    }
}
