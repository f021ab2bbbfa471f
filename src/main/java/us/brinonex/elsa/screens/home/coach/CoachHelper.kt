package us.brinonex.elsa.screens.home.coach

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.io.File

import org.apache.commons.io.FilenameUtils

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.general.server.client.GenericClientConfig
import us.brinonex.elsa.api.general.server.model.RecommendedLesson
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.firebase.model.CoachTabIcons
import us.brinonex.elsa.firebase.model.CoachV3Mode
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.CoachStatus
import us.brinonex.elsa.prefs.model.CoachV3Status
import us.brinonex.elsa.prefs.model.LessonTimeTracker
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.DailyGoalHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.level.LevelUtils
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

class CoachHelper(val prefs: Preference?) {

    private val dailyGoalHelper = DailyGoalHelper()
    var fetchingCount = 0
    var selectedModeId = ""
    var coachV3Helper: CoachV3Helper = CoachV3Helper(prefs, dailyGoalHelper)

    companion object {
        const val FETCHING_COUNT_LIMIT = 3
        fun getCoachHelper(): CoachHelper {
            var coachHelper: CoachHelper? = GlobalContext.get(GlobalContext.COACH_HELPER)
            if (coachHelper == null) {
                coachHelper = CoachHelper(GlobalContext.get(GlobalContext.PREFS))
                GlobalContext.bind(GlobalContext.COACH_HELPER, coachHelper)
            }
            return coachHelper
        }

        fun getCoachTabIcons(): CoachTabIcons? {
            val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            return GsonFactory.fromJson(remoteConfig?.getString("flag_coach_icons"), CoachTabIcons::class.java) as? CoachTabIcons
        }

        fun fetchCoachTabIcons(mActivity: Activity) {
            val coachTabIcons = getCoachTabIcons() ?: return
            val iconActiveName = FilenameUtils.getName(coachTabIcons.iconActive)
            val iconInactiveName = FilenameUtils.getName(coachTabIcons.iconInactive)
            val iconActivePath = AppDirectoryPath.COACH_ICONS_DIRECTORY + File.separator + iconActiveName
            val iconInactivePath = AppDirectoryPath.COACH_ICONS_DIRECTORY + File.separator + iconInactiveName
            // Both icon names must be non-empty and both files missing before any download starts;
            // if only one file is missing, nothing is fetched again.
            val isFileAbsent = iconActiveName?.let { StringUtils.isNullOrEmpty(it) } == false
                    && iconInactiveName?.let { StringUtils.isNullOrEmpty(it) } == false
                    && !FileUtils.isFileExists(iconActivePath)
                    && !FileUtils.isFileExists(iconInactivePath)
            if (isFileAbsent) {
                val targetDir = FileUtils.getDirectoryFile(AppDirectoryPath.COACH_ICONS_DIRECTORY, true)
                // Each bitmap is written to disk on its own when Glide delivers it, so one icon
                // can end up saved without the other.
                Glide.with(mActivity).asBitmap().load(coachTabIcons.iconActive).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val filePath = targetDir.absolutePath + File.separator + iconActiveName
                        FileUtils.writeBitmapToFile(resource, File(filePath))
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
                Glide.with(mActivity).asBitmap().load(coachTabIcons.iconInactive).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val filePath = targetDir.absolutePath + File.separator + iconInactiveName
                        FileUtils.writeBitmapToFile(resource, File(filePath))
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }

        fun getCurrentDay(): String {
            return DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis())
        }

        // Recommendation params json string from remote config, "{}" when missing
        fun getServerRecommendationParams(): String {
            val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            val params: String? = remoteConfig?.getString("recommendation_params")
            return if (params.isNullOrEmpty()) "{}" else params
        }

        fun clearedStatus(): CoachStatus {
            return CoachStatus("", emptyList<RecommendedLesson>(), 0)
        }

        fun clearedV3Status(): CoachV3Status {
            return CoachV3Helper.clearedV3Status()
        }

        fun trackCoachScreenFailedEvent(reason: String) {
            GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.apply {
                val params = HashMap<String, Any>()
                // The retry count reported is always the limit, since this event is only tracked
                // once retries are used up.
                params["Retry Count"] = FETCHING_COUNT_LIMIT
                params["Reason"] = reason
                this.recordEventWithParams(AnalyticsEvent.COACH_SCREEN_FAILED, params)
            }
        }
    }

    private fun scaleDimension(actual: Int, mActivity: Activity): Float {
        // Saved icon pixels are treated as if drawn at density 480 and rescaled for the current
        // screen density.
        return ViewUtils.convertPixelsToDp(actual, 480) * mActivity.resources.displayMetrics.density
    }

    private fun getDefaultTabIconSelector(base: ScreenBase): StateListDrawable {
        val selectedDrawable = ContextCompat.getDrawable(base, R.drawable.tab_coach_icon_selected)
        val unselectedDrawable = ContextCompat.getDrawable(base, R.drawable.tab_coach_icon_inactive)
        return ViewUtils.getSelector(unselectedDrawable, selectedDrawable)
    }

    fun isFullyPlayed(modeId: String?): Boolean {
        return coachV3Helper.isFullyPlayed(modeId)
    }

    fun isFullyPlayed(): Boolean {
        if (isCoachV3())
            return false
        // An empty list would satisfy none(), so emptiness is checked separately, and coach v3
        // never reports fully played through this overload.
        val allPlayedValue = getAllLessons().none { !it.isPlayedInCoach }
        return allPlayedValue && getAllLessons().isNotEmpty()
    }

    fun checkLessons() {
        val dayFetched = prefs?.coachStatus?.dayFetched
        val currentDay = getCurrentDay()
        // Need to update a new date
        if (!StringUtils.equals(dayFetched, currentDay)) {
            // Reset previous day goals and add current day goal.
            dailyGoalHelper.updateDailyGoalForToday()
            // The cleared status has a lesson count of 0, so filterLocalLessons stops at the first
            // supported lesson until a new fetch stores the daily count.
            val modifiedStatus = clearedStatus()
            modifiedStatus.dayFetched = currentDay
            prefs?.coachStatus = modifiedStatus
            coachV3Helper.updateNewDay(currentDay)
        }
    }

    fun showCoachTrainReadyPopup(): Boolean {
        if (isCoachV3()) {
            return coachV3Helper.showCoachTrainReadyPopup()
        }
        // A pro user with no coach lessons played yet gets the popup; isEnabled is always true.
        return isEnabled() && SubscriptionUtils.isElsaPro() && getLessonsPlayedCount() == 0
    }


    fun getDefaultModeId(modeList: List<CoachV3Mode>?): String {
        if (modeList.isNullOrEmpty())
            return ""

        // The first mode that is either recommended or FTUE wins, in list order, so a FTUE mode
        // listed before a recommended one is picked.
        modeList.forEach { coachMode ->
            when {
                StringUtils.equals(coachMode.modeType, CoachSuportedMode.RECOMMENDED.type) -> {
                    return coachMode.modeId ?: ""
                }
                StringUtils.equals(coachMode.modeType, CoachSuportedMode.FTUE.type) -> {
                    return coachMode.modeId ?: ""
                }
            }
        }

        return ""
    }

    fun getPopupTitle(): String {
        return coachV3Helper.getPopupTitle()
    }

    fun getPopupDescription(): String {
        return coachV3Helper.getPopupDescription()
    }

    fun getCurrentLessonsCount(): Int {
        // 5 is used only when prefs or the stored status is null.
        return prefs?.coachStatus?.coachLessonsCount ?: 5
    }

    fun getDailyLessonsCount(): Int {
        return dailyGoalHelper.getDailyLesson()
    }

    fun isEnabled(): Boolean {
        return true
    }

    fun getLessonsPlayedCount(): Int {
        return getAllLessons().count { it.isPlayedInCoach }
    }

    fun getLessonsPlayedCount(modeId: String?): Int {
        return coachV3Helper.lessonPlayedCount(modeId)
    }

    fun getCoachLessonPlayedMinutes(): Int {
        val trackers = GlobalContext.get<Preference>(GlobalContext.PREFS)?.lessonsTracker
        return trackers?.let {
            val date = DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis())
            getAllLessons().filter {
                it.isPlayedInCoach
            }.sumBy {
                getDurationFromTimeTracker(trackers, it.lessonId, it.moduleId, date)
            }.let {
                // Tracked durations are summed and then turned into whole minutes, so 150 gives 2
                // minutes; only today's tracker entries are counted.
                if (it > 0) it / 60 else 0
            }
        } ?: 0
    }

    fun getCoachLessonsNativeSpeakerScore(): Float {
        var lessonsCount = 0
        var score = 0f
        getAllLessons().forEach { it ->
            if (it.isPlayedInCoach) {
                lessonsCount += 1
                score += it.nativeScore
            }
        }
        // This is the mean native score of the played coach lessons, or 0 when none were played.
        return if (lessonsCount != 0) score / lessonsCount.toFloat() else 0f
    }

    fun getDurationFromTimeTracker(
        trackers: List<LessonTimeTracker?>,
        lessonId: String,
        moduleId: String,
        dayPracticed: String?
    ): Int {
        trackers.forEach {
            // The first tracker that matches day, lesson and module gives the duration; later
            // duplicates are ignored.
            if (it != null && it.dayPracticed == dayPracticed && it.lessonId == lessonId && it.moduleId == moduleId) {
                return it.duration
            }
        }
        return 0
    }

    fun onLessonPlayed(lessonId: String?, moduleId: String?, score: Int) {
        if (isCoachV3()) {
            coachV3Helper.onLessonPlayed(selectedModeId, lessonId, moduleId, score)
        } else {
            prefs?.coachStatus?.apply {
                lessons.forEach {
                    // Only the first matching lesson is updated; stars only go up, and the whole
                    // status is written back to prefs before returning.
                    if (it.lessonId == lessonId && it.moduleId == moduleId) {
                        it.isPlayed = true
                        if (it.starsCount < score) {
                            it.starsCount = score
                        }
                        prefs?.coachStatus = this
                        return
                    }
                }
            }
        }
    }

    fun startLesson(lessonId: String, moduleId: String, activity: ScreenBase?) {
        startLesson("", lessonId, moduleId, activity)
    }

    fun startLesson(modeId: String, lessonId: String, moduleId: String, activity: ScreenBase?) {
        // The chosen mode is kept so that a later onLessonPlayed or getRecommendedByValue refers
        // to this lesson's mode.
        selectedModeId = modeId
        val holder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val playingLesson = holder?.getLessonFromId(moduleId, lessonId)
        playingLesson?.let {
            val holder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
            var themeId: String? = null
            if (holder != null) {
                themeId = holder.getThemeIdFromModuleId(it.moduleId)
            }
            // A lesson that is not fully downloaded is downloaded first and started only on
            // success; a lesson missing from the content holder shows the same failure toast.
            if (LevelUtils.isLessonDownloadedFully(it)) {
                LevelUtils.startLesson(activity, it, themeId, false, true)
            } else {
                LevelUtils.downloadLesson(
                    activity,
                    it.lessonId,
                    it.moduleId,
                    false,
                    object : SuccessFailureCallback {
                        override fun onSuccess() {
                            LevelUtils.startLesson(activity, it, themeId, false, true)
                        }

                        override fun onFailure() {
                            AlertUtils.showToast(activity?.getString(R.string.failed_to_load_details_try_again))
                        }
                    })
            }
        } ?: AlertUtils.showToast(activity?.getString(R.string.failed_to_load_details_try_again))
    }

    fun getRecommendedByValue(): String {
        return if (isCoachV3()) coachV3Helper.getRecomendedByValue(selectedModeId) else "recommender"
    }

    fun isFromD0D7(): Boolean {
        return coachV3Helper.isFTUEMode(selectedModeId)
    }

    fun getCoachTabIconStateList(activity: ScreenBase): StateListDrawable {
        val coachTabIcons = getCoachTabIcons()
        return coachTabIcons?.run {
            // Resize the icons to fit screen
            val iconActivePath = AppDirectoryPath.COACH_ICONS_DIRECTORY + File.separator + FilenameUtils.getName(iconActive)
            val iconInactivePath = AppDirectoryPath.COACH_ICONS_DIRECTORY + File.separator + FilenameUtils.getName(iconInactive)
            // Custom icons are used only when both files exist and both decode; any other case
            // falls back to the bundled drawables.
            val isFileExists = FileUtils.isFileExists(iconActivePath) && FileUtils.isFileExists(iconInactivePath)
            if (isFileExists) {
                val activeBitmap = FileUtils.readBitmapFromFile(File(iconActivePath).absolutePath)
                val inactiveBitmap = FileUtils.readBitmapFromFile(File(iconInactivePath).absolutePath)

                if (activeBitmap != null && inactiveBitmap != null) {
                    val activeBitmapResized =
                        Bitmap.createScaledBitmap(activeBitmap, scaleDimension(activeBitmap.width, activity).toInt(), scaleDimension(activeBitmap.height, activity).toInt(), true)
                    val inactiveBitmapResized =
                        Bitmap.createScaledBitmap(inactiveBitmap, scaleDimension(inactiveBitmap.width, activity).toInt(), scaleDimension(inactiveBitmap.height, activity).toInt(), true)

                    ViewUtils.getSelector(
                        BitmapDrawable(activity.resources, inactiveBitmapResized),
                        BitmapDrawable(activity.resources, activeBitmapResized)
                    )
                } else null
            } else {
                null
            }
        } ?: getDefaultTabIconSelector(activity)
    }

    fun getRecommendedMode(): CoachV3Mode? {
        return coachV3Helper.getRecommendedMode()
    }

    fun getAllPlayedLessons(): List<LocalLesson> {
        // The stored list is copied into a mutable list so that filtering does not work on the
        // prefs instance itself.
        val lessons: MutableList<RecommendedLesson> = (prefs?.coachStatus?.lessons ?: mutableListOf()).toMutableList()
        return filterLocalLessons(lessons, true)
    }

    fun getAllLessons(): List<LocalLesson> {
        val lessons: MutableList<RecommendedLesson> = (prefs?.coachStatus?.lessons ?: mutableListOf()).toMutableList()
        return filterLocalLessons(lessons, false)
    }

    fun getCoachMode(activity: CoachV3LessonListScreen?, modeId: String?): CoachV3Mode? {
        return coachV3Helper.getCoachMode(activity, modeId)
    }

    fun getAllSupportedModes(screenBase: ScreenBase? = null) = coachV3Helper.getAllSupportedModes(screenBase)

    fun isCoachV3(): Boolean {
        return coachV3Helper.isCoachV3Enabled()
    }

    fun getVersion(): String {
        return if (isCoachV3()) {
            coachV3Helper.getVersion()
        } else
            "v2"
    }

    fun fetchLatestLesson(activity: ScreenBase?, showProgress: Boolean, callback: LessonFetchListener?) {
        fetchLatestLesson("", activity, showProgress, callback)
    }

    fun fetchLatestLesson(modeId: String, activity: ScreenBase?, showProgress: Boolean, callback: LessonFetchListener?) {
        // Without a content holder, no lessons can be matched, so an empty, not-new result is
        // reported at once.
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        if (contentHolder == null) {
            callback?.onFetched(emptyList(), false)
            return
        }

        fun fetchFilteredLessonsAgain() {
            fetchLatestLesson(activity, showProgress, callback)
        }

        val dailyLessonsCount = getDailyLessonsCount()

        val lessons = getAllLessons()

        // A fetch happens only when no usable stored lessons remain; otherwise the cached list is
        // returned with isNewlyFetched false.
        if (lessons.isEmpty()) {
            val progressDialog = AlertUtils.getCustomProgressDialog(activity, activity?.getString(R.string.loading))
            // The dialog is created every time but shown only when the train ready popup applies
            // and the caller asked for progress.
            if (showCoachTrainReadyPopup() && showProgress)
                progressDialog.show()

            GenericClientConfig.baseInterface()
                .getRecommendationLessons(dailyLessonsCount + 2, getServerRecommendationParams())
                .enqueue(object : CustomCallback<List<RecommendedLesson>>() {
                    override fun response(call: Call<*>?, r: Response<*>?) {
                        // A closed screen ends the callback before the dialog is dismissed and
                        // before any retry or listener call, so the fetch just stops and the
                        // stored status stays as it was.
                        if (activity?.isActivityClosed == true) {
                            return
                        }
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }

                        if (r != null && r.isSuccessful && r.body() != null) {
                            // fetchingCount counts attempts across recursive calls and is reset to
                            // 0 when the limit is hit or lessons are delivered, so with
                            // FETCHING_COUNT_LIMIT 3 the request runs at most three times before
                            // onFailed, and each new fetch starts counting from 0.
                            fetchingCount++
                            val recommendedLessons = r.body() as List<RecommendedLesson>? ?: emptyList()
                            prefs?.coachStatus = CoachStatus(
                                getCurrentDay(),
                                recommendedLessons,
                                dailyLessonsCount
                            )

                            val localLessons = filterLocalLessons(recommendedLessons, false)

                            // The recommendation request asks for two more than the daily goal to
                            // leave room for lessons dropped locally; the result is kept only if
                            // exactly the daily count survive filtering, otherwise the stored
                            // status is cleared and the request retried.
                            if (localLessons.size != dailyLessonsCount) {
                                prefs?.coachStatus = clearedStatus()
                                if (fetchingCount < FETCHING_COUNT_LIMIT) {
                                    fetchLatestLesson(modeId, activity, showProgress, callback)
                                } else {
                                    fetchingCount = 0
                                    trackCoachScreenFailedEvent("Lesson Not Available")
                                    callback?.onFailed(RetrofitUtils.getErrorMessage(r))
                                }
                            } else {
                                fetchingCount = 0
                                callback?.onFetched(localLessons, true)
                            }
                        } else {
                            fetchingCount++
                            prefs?.coachStatus = clearedStatus()
                            if (fetchingCount < FETCHING_COUNT_LIMIT) {
                                // This retry goes through the overload without a mode id, so
                                // modeId is dropped here, unlike the retry after a short lesson
                                // list, which passes modeId along.
                                fetchFilteredLessonsAgain()
                            } else {
                                fetchingCount = 0
                                val errorMsg = RetrofitUtils.getErrorMessage(r)
                                trackCoachScreenFailedEvent(errorMsg)
                                callback?.onFailed(errorMsg)
                            }
                        }
                    }

                    override fun failure(call: Call<*>?, t: Throwable?) {
                        if (activity?.isActivityClosed == true) {
                            return
                        }
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                        prefs?.coachStatus = clearedStatus()
                        fetchingCount++
                        if (fetchingCount < FETCHING_COUNT_LIMIT) {
                            fetchFilteredLessonsAgain()
                        } else {
                            fetchingCount = 0
                            val errorMsg = RetrofitUtils.getErrorMessage(t)
                            trackCoachScreenFailedEvent(errorMsg)
                            callback?.onFailed(errorMsg)
                        }
                    }
                })
        } else {
            callback?.onFetched(lessons, false)
        }
    }

    fun fetchCoachV3Lesson(activity: ScreenBase?, selectedMode: CoachV3Mode?, showProgress: Boolean, callback: LessonFetchListener?) {
        coachV3Helper.fetchCoachV3Lesson(activity, selectedMode, showProgress, callback)
    }

    private fun filterLocalLessons(recommendedLessons: List<RecommendedLesson>, completedOnly: Boolean): List<LocalLesson> {
        val localLessons = mutableListOf<LocalLesson>()
        val holder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        recommendedLessons.forEach { recommendedLesson ->
            val localLesson = holder?.getLessonFromId(recommendedLesson.moduleId, recommendedLesson.lessonId)
            localLesson?.run {
                // Lessons whose game type is unsupported are skipped without counting toward the
                // limit, which is why fewer than the daily count can survive.
                if (GameType.isGameTypeSupported(localLesson.gameType)) {
                    // The coach played flag and star count are copied from the stored
                    // recommendation onto the content holder's lesson object each time lessons are
                    // listed.
                    localLesson.isPlayedInCoach = recommendedLesson.isPlayed
                    localLesson.coachStarCount = recommendedLesson.starsCount

                    if (completedOnly) {
                        if (localLesson.isPlayedInCoach)
                            localLessons.add(localLesson)
                    } else localLessons.add(localLesson)

                    // Stop once the stored coach lesson count is reached
                    if (localLessons.size >= (prefs?.coachStatus?.coachLessonsCount ?: 0)) {
                        return localLessons
                    }
                }
            }
        }
        return localLessons
    }

    interface LessonFetchListener {
        fun onFetched(localLessons: List<LocalLesson>, isNewlyFetched: Boolean)
        fun onFailed(error: String)
    }
}
