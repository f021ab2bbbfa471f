package us.brinonex.elsa.screens.helper

import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.R
import us.brinonex.elsa.api.general.server.client.GenericClientConfig
import us.brinonex.elsa.api.general.server.model.RecommendedLesson
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.firebase.model.CoachDailyGoalModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.CoachStatus
import us.brinonex.elsa.prefs.model.LessonTimeTracker
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.level.LevelUtils
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Holds today's set of coach lessons in prefs and derives progress figures from it. Lessons are
 * resolved against the content holder, so a stored lesson with no local content is silently
 * dropped from every list and count.
 */
class CoachHelper(val prefs: Preference?) {
    /**
     * Read once at construction; a remote config change takes effect only for helpers created
     * afterwards.
     */
    val coachEnabled: Boolean = isCoachFlagEnabled()
    private val dailyGoalHelper: DailyGoalHelper = DailyGoalHelper()
    val coachDailyGoalModel: List<CoachDailyGoalModel>? = dailyGoalHelper.getCoachDailyGoalModel()

    private fun getTodayString(): String {
        val millis = System.currentTimeMillis()
        return DateUtils.getYMDNonSeparatedFormat(millis)
    }

    /**
     * The status is keyed by the day it was fetched; on a new day it is reset so the next fetch
     * requests a fresh set.
     */
    fun checkLessons() {
        val dayFetched = prefs?.coachStatus?.dayFetched
        if (StringUtils.equals(dayFetched, getTodayString())) {
            return
        }

        prefs?.coachStatus = clearedStatus()
    }

    fun fetchLatestLesson(screen: ScreenBase?, showProgress: Boolean, listener: LessonFetchListener?) {
        // Without content the stored lessons cannot be resolved, so the listener gets an empty,
        // non-new set instead of a server request.
        GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER) ?: run {
            listener?.onFetched(emptyList(), false)
            return
        }

        val allLessons = getAllLessons()
        if (allLessons.isEmpty()) {
            // The dialog is shown only while no coach lesson has been played yet, but it is
            // dismissed on any response whenever it is showing.
            val progressDialog = AlertUtils.getCustomProgressDialog(screen, screen?.getString(R.string.loading))
            if (showCoachTrainReadyPopup() && showProgress) {
                progressDialog.show()
            }

            val maxLessonsCount = dailyGoalHelper.getMaxLessonsCount()
            // Captured before the request so the stored count matches the goal in force when the
            // fetch started.
            val dailyLesson = getDailyLesson()
            GenericClientConfig.baseInterface().getRecommendationLessons(maxLessonsCount).enqueue(
                object : CustomCallback<List<RecommendedLesson>>() {
                    override fun response(call: Call<List<RecommendedLesson>>?, response: Response<List<RecommendedLesson>>?) {
                        // A closed screen gets no callback and its dialog is left as is; the
                        // fetched lessons are then not saved either.
                        if (screen != null && screen.isActivityClosed) {
                            return
                        }
                        if (progressDialog.isShowing) progressDialog.dismiss()
                        if (response == null || !response.isSuccessful || response.body() == null) {
                            listener?.onFailed(RetrofitUtils.getErrorMessage(response))
                            return
                        }

                        val responseBody = response.body()
                        val lessons = (responseBody ?: listOf<RecommendedLesson>()) as List<RecommendedLesson>
                        // The whole server set is saved with today's key; toLocalLessons later
                        // caps it to the saved lesson count.
                        prefs?.coachStatus = CoachStatus(getTodayString(), lessons, dailyLesson)
                        // newSet is true only on this path, where the lessons came from the
                        // server.
                        listener?.onFetched(toLocalLessons(lessons, false), true)
                    }

                    override fun failure(call: Call<List<RecommendedLesson>>?, t: Throwable?) {
                        if (screen != null && screen.isActivityClosed) {
                            return
                        }
                        if (progressDialog.isShowing) progressDialog.dismiss()
                        listener?.onFailed(RetrofitUtils.getErrorMessage(t))
                    }
                }
            )

            return
        }

        listener?.onFetched(allLessons, false)
    }

    fun getAllLessons(): List<LocalLesson> {
        val lst = prefs?.coachStatus?.lessons ?: ArrayList()
        return toLocalLessons(lst, false)
    }

    fun getAllPlayedLessons(): List<LocalLesson> {
        val lst = prefs?.coachStatus?.lessons ?: ArrayList()
        // Same capping as getAllLessons, then keeps only lessons marked played.
        val localLessons = toLocalLessons(lst, true)
        return localLessons
    }

    fun getCoachLessonPlayedMinutes(): Int {
        var duration = 0
        val lessonsTracker = GlobalContext.get<Preference>(GlobalContext.PREFS)?.lessonsTracker
        lessonsTracker?.let {
            val today = DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis())
            for (lesson in getAllLessons()) {
                if (lesson.isPlayedInCoach) {
                    duration += getDurationFromTimeTracker(it, lesson.lessonId, lesson.moduleId, today)
                }
            }
        }
        // Tracker durations are summed as seconds and truncated to whole minutes, e.g. 150 s gives
        // 2.
        return if (duration > 0) duration / 60 else 0
    }

    fun getCoachLessonsNativeSpeakerScore(): Float {
        var score = 0.0f
        var playCount = 0
        for (lesson in getAllLessons()) {
            if (lesson.isPlayedInCoach) {
                ++playCount
                score += lesson.nativeScore
            }
        }
        // Averages only played lessons; with none played it returns 0 rather than dividing by
        // zero.
        return if (playCount != 0) score / playCount else 0.0f
    }

    fun getDailyLesson(): Int {
        return dailyGoalHelper.getDailyLesson()
    }

    /**
     * Returns the first matching entry for that day, lesson and module; later duplicates are
     * ignored and no match gives 0.
     */
    fun getDurationFromTimeTracker(trackers: List<LessonTimeTracker?>, lessonId: String, moduleId: String, dayPracticed: String?): Int {
        for (lessonTimeTracker in trackers) {
            if (lessonTimeTracker == null) continue
            if (lessonTimeTracker.dayPracticed == dayPracticed && lessonTimeTracker.lessonId == lessonId && lessonTimeTracker.moduleId == moduleId) {
                return lessonTimeTracker.duration
            }
        }
        return 0
    }

    fun getLessonsPlayedCount(): Int {
        var playCount = 0
        for (lesson in getAllLessons()) {
            if (lesson.isPlayedInCoach) {
                ++playCount
            }
        }
        return playCount
    }

    fun isEnabled(): Boolean {
        return coachEnabled
    }

    fun getVersion(): String {
        return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getString("android_flag_coach") ?: ""
    }

    /**
     * The coach tab's icon: the selected art while the tab is selected, the inactive art otherwise.
     */
    fun getCoachTabIconStateList(activity: ScreenBase): StateListDrawable {
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_selected), ContextCompat.getDrawable(activity, R.drawable.tab_coach_icon_selected))
        selector.addState(intArrayOf(), ContextCompat.getDrawable(activity, R.drawable.tab_coach_icon_inactive))
        return selector
    }

    /**
     * An empty set counts as not fully played, so a day with no lessons never reads as complete.
     */
    fun isFullyPlayed(): Boolean {
        val all = getAllLessons()
        for (lesson in getAllLessons()) {
            if (!lesson.isPlayedInCoach) return false
        }
        return all.isNotEmpty()
    }

    /**
     * Only the first lesson matching both ids is updated. Stars only ever rise, so replaying with
     * fewer stars keeps the best result.
     */
    fun onLessonPlayed(lessonId: String?, moduleId: String?, starsCount: Int) {
        val status = prefs?.coachStatus ?: return
        for (lesson in status.lessons) {
            if (lesson.lessonId != lessonId) continue
            if (lesson.moduleId != moduleId) continue
            lesson.isPlayed = true
            if (lesson.starsCount < starsCount) lesson.starsCount = starsCount
            // The mutated status is written back so the change reaches storage.
            prefs?.coachStatus = status
            break
        }
    }

    fun showCoachTrainReadyPopup(): Boolean {
        return isEnabled() && SubscriptionUtils.isElsaPro() && getLessonsPlayedCount() == 0
    }

    fun startLesson(lessonId: String, moduleId: String, activity: ScreenBase?) {
        val holder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        val l = holder?.getLessonFromId(moduleId, lessonId)
        if (l == null) {
            AlertUtils.showToast(activity?.getString(R.string.failed_to_load_details_try_again))
            return
        }

        val holder2 = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        val themeId = holder2?.getThemeIdFromModuleId(l.moduleId)
        if (LevelUtils.isLessonDownloadedFully(l)) {
            LevelUtils.startLesson(activity, l, themeId, false, false, true)
            return
        }
        LevelUtils.downloadLesson(activity, l.lessonId, l.moduleId, true, object : SuccessFailureCallback {
            override fun onSuccess() {
                LevelUtils.startLesson(activity, l, themeId, false, false, true)
            }

            override fun onFailure() {
                AlertUtils.showToast(activity?.getString(R.string.failed_to_load_details_try_again))
            }
        })
    }

    private fun toLocalLessons(
        lessons: List<RecommendedLesson>,
        filterPlayed: Boolean
    ): List<LocalLesson> {
        val localLessons = ArrayList<LocalLesson>()
        var pos = 0
        val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        for (lesson in lessons) {
            val l = contentHolder?.getLessonFromId(lesson.moduleId, lesson.lessonId)
            val max = prefs?.coachStatus?.coachLessonsCount ?: 0
            // pos counts stored entries, including ones skipped below for missing content. With
            // max 5 and one missing lesson, at most 4 come back. A zero or absent count yields an
            // empty list.
            if (pos++ >= max) {
                break
            }
            if (l == null) {
                continue
            }

            l.isPlayedInCoach = lesson.isPlayed
            l.coachStarCount = lesson.starsCount
            if (filterPlayed) {
                if (l.isPlayedInCoach) {
                    localLessons.add(l)
                }
            } else localLessons.add(l)
        }
        return localLessons
    }

    interface LessonFetchListener {
        /**
         * newSet tells whether the lessons were just fetched from the server or read from today's
         * stored status.
         */
        fun onFetched(lessons: List<LocalLesson>, newSet: Boolean)
        fun onFailed(reason: String)
    }

    companion object {
        fun getCoachHelper(): CoachHelper {
            var coachHelper: CoachHelper? = GlobalContext.get(GlobalContext.COACH_HELPER)
            if (coachHelper == null) {
                coachHelper = CoachHelper(GlobalContext.get(GlobalContext.PREFS))
                GlobalContext.bind(GlobalContext.COACH_HELPER, coachHelper)
            }
            return coachHelper
        }

        private fun isCoachFlagEnabled(): Boolean {
            return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getBoolean("flag_coach") ?: false
        }

        fun clearedStatus(): CoachStatus {
            // The empty day never equals today's date string, so checkLessons and
            // fetchLatestLesson treat this as not yet fetched.
            return CoachStatus("", emptyList(), 0)
        }
    }
}
