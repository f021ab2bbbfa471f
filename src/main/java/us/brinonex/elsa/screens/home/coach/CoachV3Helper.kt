package us.brinonex.elsa.screens.home.coach

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.api.general.server.client.GenericClientConfig
import us.brinonex.elsa.api.general.server.model.RecommendedLesson
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.firebase.model.CoachV3Mode
import us.brinonex.elsa.firebase.model.CoachV3Model
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.CoachModeLesson
import us.brinonex.elsa.prefs.model.CoachV3Status
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper
import us.brinonex.elsa.screens.game.assessment.AssessmentHelper
import us.brinonex.elsa.screens.helper.DailyGoalHelper
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.StringUtils

class CoachV3Helper(val prefs: Preference?, val dailyGoalHelper: DailyGoalHelper?) {

    var fetchingCount = 0

    var dailyGoal = 5

    /**
     * Captured once at construction. The companion getter re-reads and re-parses the remote config
     * on every access.
     */
    val coachV3Model = model

    init {
        // For initialization
        isCoachV3Enabled()
        // Picks up the current daily lesson count, falling back to 5 when there is no goal helper.
        dailyGoal = dailyLessonCount
    }

    /*
     * Per Mode Functionality
     * */

    private fun toLocalLessons(recommendedLesson: List<RecommendedLesson>): List<LocalLesson> {
        val tempList = arrayListOf<LocalLesson>()
        val contentHolder = GlobalContext.get<ContentHolder?>(GlobalContext.CONTENT_HOLDER)
        recommendedLesson.forEach {
            val lesson = contentHolder?.getLessonFromId(it.moduleId, it.lessonId)
            if (lesson != null && GameType.isGameTypeSupported(lesson.gameType)) {
                tempList.add(lesson)
                // Stops once the daily goal is reached, so extra server lessons are ignored.
                if (tempList.size >= dailyGoal) return tempList
            }
        }
        return tempList
    }

    // Resolve stored mode lessons to local lessons
    private fun collectModeLessons(coachLesson: CoachModeLesson?, showPlayedOnly: Boolean): List<LocalLesson> {
        val tempList = arrayListOf<LocalLesson>()
        if (coachLesson?.lessons != null) {
            val contentHolder = GlobalContext.get<ContentHolder?>(GlobalContext.CONTENT_HOLDER)
            coachLesson.lessons.forEach {
                val lesson = contentHolder?.getLessonFromId(it.moduleId, it.lessonId)
                if (lesson != null && GameType.isGameTypeSupported(lesson.gameType)) {
                    // Copies played state and stars from prefs onto the shared lesson object so
                    // callers can read coach progress from it.
                    lesson.isPlayedInCoach = it.isPlayed
                    lesson.coachStarCount = it.starsCount

                    if (showPlayedOnly) {
                        if (lesson.isPlayedInCoach) tempList.add(lesson)
                    } else {
                        tempList.add(lesson)
                    }

                    // Stops at the stored total. When showPlayedOnly is set, only played lessons
                    // count toward it.
                    if (tempList.size >= coachLesson.totalLessonsCount) return tempList
                }
            }
        }
        return tempList
    }

    fun getRecommendedMode() = getCoachModeFromType(CoachSuportedMode.RECOMMENDED)

    // FTUE mode (when enabled) and configured modes; a recommended mode is put first if none is configured
    fun getAllModes(): List<CoachV3Mode> {
        val modes = arrayListOf<CoachV3Mode>()
        if (isFTUEEnabled()) {
            modes.add(CoachSuportedMode.getFTUEMode())
        }
        modes.addAll(coachV3Model?.modes ?: arrayListOf())
        // A recommended mode is always present. When none is configured, it is inserted at index
        // 0.
        if (!modes.any { StringUtils.equals(it.modeType, CoachSuportedMode.RECOMMENDED.type) }) {
            modes.add(0, CoachSuportedMode.getRecommendedMode())
        }
        return modes
    }

    fun getAllSupportedModes(activityScreenBase: ScreenBase? = null): List<CoachV3Mode> {
        val modes = ArrayList<CoachV3Mode>()
        if (coachV3Model?.modes != null) {
            val ftueEnabled = isFTUEEnabled()
            getAllModes().forEach {
                val modeType = CoachSuportedMode.fromType(it.modeType)
                // Unknown mode types are dropped. Assessment is hidden once the test is finished,
                // and recommended is hidden while FTUE is enabled.
                if (modeType != null
                        && !(modeType == CoachSuportedMode.ASSESSMENT && isAssessmentTestFinished)
                        && !(modeType == CoachSuportedMode.RECOMMENDED && ftueEnabled)) {
                    // Titles and lesson status are filled in only when a screen is supplied for
                    // string lookup.
                    if (activityScreenBase != null) {
                        it.i18nTtitle = StringUtils.getStringFromKey(activityScreenBase, it.title, it.defaultTitle)
                        it.i18nDescription = StringUtils.getStringFromKey(activityScreenBase, it.description, it.defaultDescription)
                        updateLessonStatus(it)
                    }
                    modes.add(it)
                }
            }
        }
        return modes
    }

    val isAssessmentTestFinished get() = AssessmentHelper.isAssessmentTestFinished()

    fun lessonPlayedCount(modeId: String?) = getCoachModeLessonStatus(modeId)?.finishedLessonsCount ?: 0

    /*
     * Per Mode Start -> Functionality
     * */

    fun getCoachMode(activityScreenBase: CoachV3LessonListScreen? = null, modeId: String?): CoachV3Mode? {
        getAllModes().forEach {
            if (it.modeId == modeId) {
                val modeType = CoachSuportedMode.fromType(it.modeType)
                if (modeType != null) {
                    if (activityScreenBase != null) {
                        it.i18nTtitle = StringUtils.getStringFromKey(activityScreenBase, it.title, it.defaultTitle)
                        it.i18nDescription = StringUtils.getStringFromKey(activityScreenBase, it.description, it.defaultDescription)
                    }
                    return it
                }
            }
        }

        return null
    }

    fun updateLessonStatus(coachV3Mode: CoachV3Mode?) {
        val coachModeLesson = getCoachModeStatus(coachV3Mode?.modeId)

        coachModeLesson?.let {
            coachV3Mode?.lessonsCompleted = it.finishedLessonsCount
            coachV3Mode?.totalLessons = it.totalLessonsCount
            coachV3Mode?.isStarted = it.finishedLessonsCount > 0
            // This is also true when both counts are 0.
            coachV3Mode?.isFinished = it.finishedLessonsCount == it.totalLessonsCount
        }
    }

    fun getCoachModeFromType(coachSuportedMode: CoachSuportedMode?): CoachV3Mode? {
        if (coachSuportedMode == null) return null

        getAllModes().forEach {
            val modeType = CoachSuportedMode.fromType(it.modeType)
            if (modeType == coachSuportedMode) {
                return it
            }
        }
        return null
    }

    fun getCoachModeLessonStatus(modeId: String?): CoachModeLesson? {
        if (StringUtils.isNullOrEmpty(modeId)) return null

        val coachV3Status = prefs?.coachV3Status
        if (coachV3Status != null) {
            coachV3Status.modeLessons.forEach {
                if (StringUtils.equals(it.modeId, modeId))
                    return it
            }
        }
        return null
    }

    fun getCoachModeStatus(modeId: String?): CoachModeLesson? {
        if (modeId.isNullOrEmpty()) return null

        val coachV3Status = prefs?.coachV3Status
        if (coachV3Status != null) {
            coachV3Status.modeLessons.forEach {
                if (StringUtils.equals(it.modeId, modeId))
                    return it
            }
        }
        return null
    }

    // Get Modewise Lessons from local storage
    fun getAllLessons(modeId: String?): List<LocalLesson>? {
        if (StringUtils.isNullOrEmpty(modeId)) return null

        val coachV3Status = prefs?.coachV3Status
        if (coachV3Status != null) {
            coachV3Status.modeLessons.forEach {
                if (it.modeId == modeId) {
                    return collectModeLessons(it, false)
                }
            }
        }
        return null
    }

    fun isCoachV3Enabled(): Boolean {
        // Enabled only when the config version is not "v2" and at least one mode exists. The
        // default config is "v2", so a missing config disables it.
        if (coachV3Model != null && !StringUtils.equals(OLD_VERSION, coachV3Model.version)) {
            if (coachV3Model.modes != null && coachV3Model.modes.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    val dailyLessonCount get() = dailyGoalHelper?.dailyLesson ?: 5

    fun updateNewDay(currentDay: String) {
        // A new day discards every mode's stored lessons and records the day fetched.
        val coachV3Status = clearedV3Status().apply {
            dayFetched = currentDay
        }
        prefs?.coachV3Status = coachV3Status

        // Re-reads the goal so a change made during the previous day takes effect.
        dailyGoal = dailyLessonCount
    }

    /*
     * Lesson Fetch -> Functionalities
     * */

    fun getVersion(): String = coachV3Model?.version ?: NEW_VERSION

    // FTUE
    fun getFTUELessons(activityScreenBase: ScreenBase?,
                       selectedModeId: String,
                       showProgress: Boolean,
                       lessonFetchListener: CoachHelper.LessonFetchListener?) {
        val pd = AlertUtils.getCustomProgressDialog(activityScreenBase, activityScreenBase?.getString(R.string.loading))
        if (showProgress) pd.show()

        // The FTUE lessons are built synchronously, so the dialog is shown and dismissed within
        // this call.
        val lessons = FTUED0Helper(prefs).getAllLessons(true)
        if (lessons.isNullOrEmpty()) {
            lessonFetchListener?.onFailed("")
        } else {
            lessonFetchListener?.onFetched(lessons, true)
            // The saved total equals the number of FTUE lessons.
            saveLessonsToPrefs(selectedModeId, lessons, lessons.size)
        }

        if (pd.isShowing) pd.dismiss()
    }

    fun isFTUEEnabled(): Boolean = FTUED0Helper(prefs).isEnabled(true)

    fun isFTUEMode(moduleId: String?): Boolean {
        // An empty id falls back to the selected mode, and then to "".
        val modeId = if (StringUtils.isNullOrEmpty(moduleId)) prefs?.coachV3Status?.selectedModeId
                ?: "" else moduleId ?: ""
        return StringUtils.equals(modeId, CoachSuportedMode.FTUE.type)
    }

    // Recommended
    fun getRecommendedLesson(activityScreenBase: ScreenBase?, modeId: String, showProgress: Boolean, lessonFetchListener: CoachHelper.LessonFetchListener?) {
        val pd = AlertUtils.getCustomProgressDialog(activityScreenBase, activityScreenBase?.getString(R.string.loading))
        if (showProgress) pd.show()

        // Asks the server for two more lessons than the daily goal because toLocalLessons drops
        // lessons that are missing locally or have an unsupported game type. For example, a goal
        // of 5 requests 7, so up to 2 can be dropped and the goal is still met.
        GenericClientConfig.baseInterface()
                .getRecommendationLessons(dailyGoal + 2, CoachHelper.serverRecommendationParams)
                .enqueue(object : CustomCallback() {
                    override fun failure(call: Call<*>?, t: Throwable?) {
                        // When the screen is already closed, the callback returns without
                        // dismissing the dialog, retrying or notifying the listener.
                        if (activityScreenBase?.isActivityClosed == true) return
                        if (pd.isShowing) pd.dismiss()

                        // Drops any stored lessons for this mode before retrying, so a failed
                        // attempt never leaves a stale list behind.
                        clearStatus(modeId)

                        // fetchingCount is shared by failure, bad response and short result, so
                        // together they allow at most 3 attempts. It is reset to 0 before the
                        // final onFailed so the next fetch starts fresh.
                        fetchingCount++
                        if (fetchingCount < 3) {
                            getRecommendedLesson(activityScreenBase, modeId, showProgress, lessonFetchListener)
                            return
                        }

                        fetchingCount = 0
                        val errorMsg = RetrofitUtils.getErrorMessage(t)
                        CoachHelper.trackCoachScreenFailedEvent(errorMsg)
                        lessonFetchListener?.onFailed(errorMsg)
                    }

                    override fun response(call: Call<*>?, response: Response<*>?) {
                        if (activityScreenBase?.isActivityClosed == true) return
                        if (pd.isShowing) pd.dismiss()

                        if (response == null || !response.isSuccessful || response.body() == null) {
                            fetchingCount++
                            clearStatus(modeId)

                            if (fetchingCount < 3) {
                                getRecommendedLesson(activityScreenBase, modeId, showProgress, lessonFetchListener)
                                return
                            }

                            fetchingCount = 0
                            val errorMsg = RetrofitUtils.getErrorMessage(response)
                            CoachHelper.trackCoachScreenFailedEvent(errorMsg)
                            lessonFetchListener?.onFailed(errorMsg)
                        } else {
                            // A successful response also counts as an attempt, because a short
                            // lesson list below triggers a retry.
                            fetchingCount++

                            val lessons: List<RecommendedLesson> =
                                    (response.body() as List<RecommendedLesson>?) ?: listOf()

                            val localLessons = toLocalLessons(lessons)
                            // Fewer usable lessons than the daily goal counts as a failure. For
                            // example, 7 returned with only 4 found locally is retried.
                            if (localLessons.size < dailyGoal) {
                                if (fetchingCount < 3) {
                                    getRecommendedLesson(activityScreenBase, modeId, showProgress, lessonFetchListener)
                                    return
                                }

                                fetchingCount = 0
                                CoachHelper.trackCoachScreenFailedEvent("Lesson Not Available")
                                lessonFetchListener?.apply {
                                    val errorMsg = RetrofitUtils.getErrorMessage(response)
                                    onFailed(errorMsg)
                                }
                            } else {
                                // The full server list is stored, but the total is the number of
                                // usable local lessons. Completion is then measured against
                                // lessons the user can actually play.
                                fetchingCount = 0
                                updateLessons(modeId, lessons, localLessons.size)
                                lessonFetchListener?.onFetched(localLessons, true)
                            }
                        }
                    }
                })
    }

    fun onLessonPlayed(moduleId: String?, lessonId: String?, moduleIdOfLesson: String?, starCount: Int) {
        // An empty id falls back to the selected mode id.
        val modeId = if (moduleId.isNullOrEmpty()) prefs?.coachV3Status?.selectedModeId ?: "" else moduleId

        val coachModeLesson = getCoachModeLessonStatus(modeId)
        var count = 0
        var isChanged = false

        if (coachModeLesson != null) {
            coachModeLesson.lessons.forEach {
                // Recounts finished lessons from scratch. Each already-played lesson adds 1, and
                // the matched lesson adds 1 whether or not it was played before.
                if (it.lessonId == lessonId && it.moduleId == moduleIdOfLesson) {
                    count++
                    it.isPlayed = true
                    // Stars only ever increase. Replaying with fewer stars keeps the best score.
                    if (it.starsCount < starCount) it.starsCount = starCount
                    isChanged = true
                } else {
                    if (it.isPlayed) count++
                }
            }
        }

        if (isChanged && coachModeLesson != null) {
            coachModeLesson.finishedLessonsCount = count

            val coachV3Status = prefs?.coachV3Status
            if (coachV3Status != null) {
                // The entry is looked up by the resolved mode id. When that gives -1, nothing is
                // replaced, but the status is still written back.
                val index = getIndex(modeId, coachV3Status.modeLessons)
                if (index != -1) {
                    coachV3Status.modeLessons[index] = coachModeLesson
                }
                prefs?.coachV3Status = coachV3Status
            }
        }
    }

    fun isFullyPlayed(moduleId: String?): Boolean {
        if (moduleId.isNullOrEmpty()) return false

        val lessons = getAllLessons(moduleId)
        // No stored lessons means the mode is not fully played.
        if (lessons == null || lessons.isEmpty()) {
            return false
        }

        lessons.forEach {
            if (!it.isPlayedInCoach) return false
        }
        return true
    }

    fun getIndex(moduleId: String?, list: MutableList<CoachModeLesson>?): Int {
        if (!moduleId.isNullOrEmpty() && !list.isNullOrEmpty()) {
            list.forEach {
                if (it.modeId == moduleId) {
                    // indexOf returns the first element equal to this one.
                    return list.indexOf(it)
                }
            }
        }
        return -1
    }

    fun fetchCoachV3Lesson(activityScreenBase: ScreenBase?,
                           coachV3Mode: CoachV3Mode?,
                           showProgress: Boolean,
                           lessonFetchListener: CoachHelper.LessonFetchListener?) {

        val contentHolder = GlobalContext.get<ContentHolder?>(GlobalContext.CONTENT_HOLDER)
        if (contentHolder != null && coachV3Mode?.modeId != null) {
            val lessons = getAllLessons(coachV3Mode.modeId)
            // Lessons are fetched only when none are stored for this mode. Stored ones are
            // returned with the flag false, while freshly fetched ones pass true.
            if (lessons.isNullOrEmpty()) {
                val coachModeType = coachV3Mode.modeType
                val modeType = CoachSuportedMode.fromType(coachModeType)
                val modeId = coachV3Mode.modeId
                if (modeType != null) {
                    when (modeType) {
                        CoachSuportedMode.GAME_TYPE -> {
                            fetchInAppLessons(coachV3Mode.values, modeId, activityScreenBase, showProgress, lessonFetchListener)
                            return
                        }
                        CoachSuportedMode.FTUE -> {
                            getFTUELessons(activityScreenBase, modeId, showProgress, lessonFetchListener)
                            return
                        }
                        CoachSuportedMode.RECOMMENDED -> {
                            // Starts the retry counter at zero for this fresh recommended fetch.
                            fetchingCount = 0
                            getRecommendedLesson(activityScreenBase, modeId, showProgress, lessonFetchListener)
                            return
                        }
                        else -> lessonFetchListener?.onFailed("Mode Not Supported")
                    }
                } else {
                    lessonFetchListener?.onFailed("Mode Not Supported")
                }
            } else {
                lessonFetchListener?.onFetched(lessons, false)
            }
        } else {
            lessonFetchListener?.onFailed("Contents Empty or Mode ID Invalid")
        }
    }

    /*
    * Common Use Cases
    * */

    // Save Lessons
    fun saveLessonsToPrefs(modeId: String?, lessons: List<LocalLesson>?, lessonsCount: Int) {
        if (!lessons.isNullOrEmpty() && !modeId.isNullOrEmpty()) {
            val recommendedLessons = arrayListOf<RecommendedLesson>()
            lessons.forEach {
                // Saved lessons start unplayed with zero stars.
                recommendedLessons.add(RecommendedLesson(it.lessonId, it.moduleId, false, 0))
            }
            updateLessons(modeId, recommendedLessons, lessonsCount)
        }
    }

    // Get Coach Popup Title and Description
    val popupTitle get() = coachV3Model?.modeSwitchTitle ?: ""

    val popupDescription get() = coachV3Model?.modeSwitchDescription ?: ""

    // Get Recomended By Value
    fun getRecomendedByValue(moduleId: String?): String {
        val modeId = if (moduleId.isNullOrEmpty()) prefs?.coachV3Status?.selectedModeId ?: "" else moduleId
        val coachMode = getCoachMode(null, modeId)
        // Recommended modes report the fixed value "recommender". Other modes report their mode
        // id.
        return if (StringUtils.equals(coachMode?.modeType, CoachSuportedMode.RECOMMENDED.type)) {
            "recommender"
        } else {
            modeId
        }
    }

    // True when no mode lessons are stored yet
    fun showCoachTrainReadyPopup(): Boolean {
        val coach = prefs?.coachV3Status
        // True when the list is null or empty.
        return coach?.modeLessons == null || coach.modeLessons.isEmpty()
    }

    /*
     * Asynchronous Lesson Fetch
     * */

    @SuppressLint("StaticFieldLeak")
    fun fetchInAppLessons(gameTypes: MutableList<String>?,
                          modeId: String?,
                          activityScreenBase: ScreenBase?,
                          showProgress: Boolean,
                          lessonFetchListener: CoachHelper.LessonFetchListener?) {
        val supportedGameType = GameType.from(gameTypes)

        // Fails early when none of the configured game types is supported or the mode id is empty.
        if (supportedGameType.isNullOrEmpty() || modeId.isNullOrEmpty()) {
            lessonFetchListener?.onFailed("Supported Game Type Not Found")
            return
        }

        val task = object : AsyncTask<Void, Void, List<LocalLesson>?>() {
            var pd: CustomProgressDialog? = null
            override fun doInBackground(vararg params: Void?): List<LocalLesson>? {
                val lessonFetcher = RecInAppLessonFetcher()
                // Runs off the main thread and asks for at most dailyGoal lessons.
                return lessonFetcher.getLessons(supportedGameType, dailyGoal)
            }

            override fun onCancelled() {
                pd?.let {
                    if (it.isShowing) it.dismiss()
                }
            }

            // Runs on the main thread after the background fetch finishes.
            override fun onPostExecute(result: List<LocalLesson>?) {
                if (pd?.isShowing == true) pd?.dismiss()

                if (result.isNullOrEmpty()) {
                    lessonFetchListener?.onFailed("No Lessons Found")
                } else {
                    lessonFetchListener?.onFetched(result, true)
                    // The saved total is the number of lessons returned.
                    saveLessonsToPrefs(modeId, result, result.size)
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // The dialog is created before the background work starts, so onCancelled and
                // onPostExecute can dismiss it.
                pd = AlertUtils.getCustomProgressDialog(activityScreenBase, activityScreenBase?.getString(R.string.loading))
                if (showProgress) pd?.show()
            }
        }
        task.execute()
    }

    /*
     * Local Storage Use Cases
     * */

    fun clearStatus(modeId: String?) {
        if (StringUtils.isNullOrEmpty(modeId)) return
        val coachV3Status = prefs?.coachV3Status
        if (coachV3Status != null) {
            val index = getIndex(modeId, coachV3Status.modeLessons)
            if (index != -1) {
                // Removes this mode's entry from the status object loaded here, if it exists.
                coachV3Status.modeLessons.removeAt(index)
            }
        }
    }

    fun updateLessons(modeId: String?, lessons: List<RecommendedLesson>, lessonsCount: Int) {
        if (modeId.isNullOrEmpty()) return
        val coachV3Status = prefs?.coachV3Status
        if (coachV3Status != null) {
            // Replacing the entry resets the finished count to 0 and discards earlier played state
            // for the mode.
            val coachModeStatus = CoachModeLesson(modeId, lessons, lessonsCount, 0)
            val index = getIndex(modeId, coachV3Status.modeLessons)
            if (index != -1) {
                coachV3Status.modeLessons[index] = coachModeStatus
            } else {
                // Adds a new entry when the mode is not stored yet.
                coachV3Status.modeLessons.add(coachModeStatus)
            }
            prefs?.coachV3Status = coachV3Status
        }
    }

    companion object {
        const val OLD_VERSION = "v2"
        const val NEW_VERSION = "v3"

        // Model
        val model: CoachV3Model?
            get() {
                // Returns null when the JSON does not parse to a CoachV3Model.
                return GsonFactory.fromJson("android_flag_coach", coachV3Json, object : TypeToken<CoachV3Model>() {}.type) as? CoachV3Model
            }

        //local v3 Status
        fun clearedV3Status(): CoachV3Status = CoachV3Status("", arrayListOf())

        val coachV3Json: String
            get() {
                val firebaseConfig = GlobalContext.get<FirebaseRemoteConfig?>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                val str: String? = firebaseConfig?.getString("android_flag_coach")
                // An empty or missing remote value becomes a "v2" config, which keeps coach v3
                // disabled.
                return if (str.isNullOrEmpty()) "{\"version\":\"v2\"}" else str
            }
    }
}
