package us.brinonex.elsa.screens.ftue.d0

import android.app.Activity
import android.content.Intent

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.firebase.model.FTUED0Model
import us.brinonex.elsa.firestore.model.D0D7CustomizedContent
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.FTUED0D7Status
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.ftue.d0.regular.D0RegularActivity
import us.brinonex.elsa.screens.game.assessment.AssessmentHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.HomeScreenActivity
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.level.LevelUtils
import us.brinonex.elsa.screens.onboarding.LearningPurpose
import us.brinonex.elsa.screens.onboarding.v2.Proficiency
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.NTPClient
import us.brinonex.elsa.utils.StringUtils

class FTUED0Helper(val prefs: Preference?) {

    /**
     * The remote JSON is parsed once when the helper is constructed, so config updates apply only
     * to helpers created afterwards.
     */
    private val customizedContent: D0D7CustomizedContent? = d0D7Model

    /**
     * The module id must be resolved before anything reads matchedModuleId. The completed flag is
     * then refreshed for the current day.
     */
    init {
        resolveModuleIds()
        updateTodaysLessonsCompletedFlag(false)
    }


    /**
     * Lessons for a day are the slice [(dayCount - 1) * 3, dayCount * 3) of the matched module.
     * For example, dayCount 2 takes indices 3, 4 and 5, so the module needs at least 6 lessons.
     */
    private fun applyDayStatus(ftued0Status: FTUED0D7Status?, activity: Activity?) {
        ftued0Status?.let {
            // Get 3 lessons for the day
            val currentDayLessons: MutableList<String> = mutableListOf()
            val allLessons = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
                ?.getAllLessons(ftued0Status.matchedModuleId)

            // Set the current lesson IDs
            var todaysLessonsCompleted = true
            val endIndex = ftued0Status.dayCount * FTUED0Helper.LESSONS_COUNT
            val startIndex = endIndex - FTUED0Helper.LESSONS_COUNT

            // A dayCount of 0, or a module too short for today's slice, ends the experience for
            // good instead of opening the screen.
            if (endIndex >= FTUED0Helper.LESSONS_COUNT && allLessons?.size ?: 0 >= endIndex) {
                for (index in startIndex until endIndex) {
                    val lesson = allLessons?.get(index)
                    // A missing lesson counts as unplayed, so the day is only complete when all
                    // three exist and are played.
                    if (lesson == null || !lesson.isPlayed) {
                        todaysLessonsCompleted = false
                    }
                    lesson?.lessonId?.let { currentDayLessons.add(it) }
                }

                // These are persisted before opening the screen, because openD0Screen rereads the
                // status through isEnabled().
                ftued0Status.currentLessonIds = currentDayLessons
                ftued0Status.isTodaysLessonsCompleted = todaysLessonsCompleted
                prefs?.setFTUED0Status(ftued0Status)
                openD0Screen(activity)
            } else {
                ftued0Status.isFinished = true
                ftued0Status.isD0D7EnabledNewUser = false
                prefs?.setFTUED0Status(ftued0Status)

                if (activity is HomeScreenActivity) {
                    activity.hideD0Button()
                }

                showAlreadyCompletedToast()
            }
        }
    }

    private fun getDayLabel(): String? {
        var label: String? = null
        prefs?.getFTUED0Status()?.apply {
            // dayCount starts at 1 on the creation day, so the label is shifted down by one:
            // dayCount 1 gives "D0" and dayCount 8 gives "D7".
            label = if (dayCount > 0) "D${dayCount - 1}" else "D0"
        }
        return label
    }

    private fun getProgressPercent(): Int {
        // Fetch all the lessons
        var playedCount: Float = 0f
        var allLessons: Float = 0f
        getAllLessons().forEach {
            if (it.isPlayed) playedCount++

            allLessons++
        }

        // The assessment counts as one extra item in both the numerator and the denominator.
        if (isAssessmentTestPlayed()) {
            playedCount++
        }
        // The denominator is therefore at least 1, so the zero check never divides by zero.
        // Example: 2 of 3 lessons played plus the assessment gives 3 / 4 = 75.
        allLessons++
        return if (allLessons == 0f) 0 else ((playedCount / allLessons) * 100f).toInt()
    }

    private fun countPlayedLessons(): Int {
        var playedCount = 0
        prefs?.getFTUED0Status()?.let { ftued0Status ->
            if (ftued0Status.currentLessonIds.isNotEmpty()) {
                val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
                ftued0Status.currentLessonIds.forEach {
                    val lesson = contentHolder?.getLessonFromId(ftued0Status.matchedModuleId, it)
                    if (lesson?.isPlayed == true) playedCount++
                }
            }
        }
        return playedCount
    }

    private fun resolveModuleIds() {
        val ftued0Status = prefs?.getFTUED0Status()
        // The module is chosen once and then kept in prefs, so later changes to purpose or
        // proficiency do not change it.
        if (ftued0Status?.matchedModuleId.isNullOrEmpty()) {
            // The lookup key has the form "<purposeId>_<proficiencyId>" and must match the keys
            // under "modules" in the remote config.
            val key = "${LearningPurpose.getId(prefs?.learningPurpose)}_" +
                    Proficiency.getProficiencyId(prefs?.selfDeclaredProficiencyLevel)

            var moduleId: String = customizedContent?.modules?.get(KEY_DEFAULT) ?: DEFAULT_MODULE_ID
            customizedContent?.modules?.let {
                if (it.containsKey(key)) {
                    moduleId = it[key] ?: DEFAULT_MODULE_ID
                }
            }

            ftued0Status?.matchedModuleId = moduleId
            prefs?.setFTUED0Status(ftued0Status)
        }

        // Checks if default module id is present in the remote config file.
        customizedContent?.modules?.let {
            if (it.containsKey(KEY_DEFAULT)) {
                DEFAULT_MODULE_ID = it[KEY_DEFAULT] ?: DEFAULT_MODULE_ID
            }
        }
    }

    private fun showAlreadyCompletedToast() {
        AlertUtils.showToast("You have already completed today's lessons.")
    }

    fun checkToShowPopup(): Boolean {
        val ftued0Status = prefs?.getFTUED0Status()
        // If popup has not been shown today and if 8 days have not passed and if FTUE is enabled.
        val isPopupShownToday = StringUtils.equals(ftued0Status?.popupShownDay, getTodayDateKey())
        // dayCount must be below 8 here, while isHudEnabled allows values up to and including 8.
        return isEnabled() && (ftued0Status?.dayCount ?: 0) < D0_D7_COUNT && !isPopupShownToday
    }

    fun getAllLessons(): List<LocalLesson> {
        prefs?.getFTUED0Status()?.let {
            val lessons: MutableList<LocalLesson> = mutableListOf()
            // An empty currentLessonIds list yields an empty list, and lesson ids that no longer
            // resolve are dropped silently.
            if (it.currentLessonIds.isNotEmpty()) {
                val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
                it.currentLessonIds.forEach { lessonId ->
                    val lesson = contentHolder?.getLessonFromId(it.matchedModuleId, lessonId)
                    lesson?.let { lesson -> lessons.add(lesson) }
                }

                return lessons
            }
        }

        return mutableListOf()
    }

    // Return String resource for FTUE.
    fun getHomeButtonTextId(): Int {
        val ftuedStatus = prefs?.getFTUED0Status()
        val day = ftuedStatus?.dayCount
        // If day count is 0 or 1.
        return if (day != null && day in (0..1)) {
            R.string.continue_first_day_experience
        } else {
            R.string.continue_today_experience
        }
    }


    fun isAssessmentTestPlayed(): Boolean {
        // When prefs or the user state is null, this evaluates to true.
        return !(prefs?.userState?.assessmentTests?.isEmpty() ?: false)
    }

    fun isEnabled(): Boolean {
        val ftued0Status = prefs?.getFTUED0Status()
        val isFinished = ftued0Status?.isFinished ?: false
        val d0d7EnabledNewUser = ftued0Status?.isD0D7EnabledNewUser ?: false
        val remoteFlag = customizedContent?.enabled ?: false
        // A missing creation timestamp is treated as 0, which measures the days passed from the
        // epoch.
        val daysPassed = DateUtils.getDaysPassed(ftued0Status?.userCreationTimestamp
                ?: 0L, System.currentTimeMillis())
        val isDailyLessonFinished = ftued0Status?.isTodaysLessonsCompleted ?: false
        // All of these conditions must hold: the remote flag, the new-user flag, today's lessons
        // not yet done, not finished, not Pro, and fewer than 8 days since creation.
        return (remoteFlag && d0d7EnabledNewUser) && !isDailyLessonFinished && !isFinished && !SubscriptionUtils.isElsaPro() && daysPassed < D0_D7_COUNT
    }

    fun isFirstDayPopup(): Boolean {
        return prefs?.getFTUED0Status()?.isNewUser ?: false
    }

    fun isHudEnabled(): Boolean {
        val ftued0Status = prefs?.getFTUED0Status()
        return (isEnabled()) && (ftued0Status?.dayCount ?: 0) <= D0_D7_COUNT
    }

    fun moveToFTUED0Screen(activity: Activity?) {
        // The day is computed from the time returned by NTPClient rather than from the device
        // clock.
        NTPClient(activity).fetchNTPTime(object : NTPClient.OnNTPTimeFetchListener {
            override fun fetchSuccess(currentTimeMillis: Long) {
                val ftued0Status = prefs?.getFTUED0Status()
                // Nothing happens when there is no status or the creation timestamp is unset.
                if (ftued0Status != null && ftued0Status.userCreationTimestamp != 0L) {
                    // Calculate dayCount
                    val daysPassed = DateUtils.getDaysPassed(ftued0Status.userCreationTimestamp, currentTimeMillis)
                    // So first day of the user creation becomes D0.
                    val dayCount = daysPassed + 1
                    // The valid range of dayCount is 1 to 8. Day 9 or later marks the experience
                    // finished.
                    if (dayCount <= D0_D7_COUNT) {
                        // Starts a new day
                        if (dayCount != ftued0Status.lessonsDay) {
                            ftued0Status.dayCount = dayCount
                            ftued0Status.lessonsDay = dayCount
                            applyDayStatus(ftued0Status, activity)
                        } else {
                            openD0Screen(activity)
                        }
                    } else {
                        // User has reached the limit of 8 days.
                        ftued0Status.isFinished = true
                        ftued0Status.isD0D7EnabledNewUser = false
                        prefs?.setFTUED0Status(ftued0Status)

                        if (activity is HomeScreenActivity) {
                            activity.hideD0Button()
                        }

                        showAlreadyCompletedToast()
                    }
                }
            }
        }, true)
    }

    fun startLesson(gameType: GameType?, lessonId: String, moduleId: String, activity: ScreenBase, lessonOrder: Int) {
        if (gameType == null) {
            AlertUtils.showToast(activity.getString(R.string.failed_to_load_details_try_again))
            return
        }

        // The assessment does not need a lesson lookup or a download.
        if (gameType == GameType.ASSESSMENT) {
            trackUserExpAction("Start Lesson", gameType, lessonOrder)
            AssessmentHelper(activity, true).startAssessmentGame(null)
        } else {
            // The lesson is looked up in the caller's moduleId, while its theme is resolved from
            // the lesson's own moduleId.
            val localLesson = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)?.getLessonFromId(moduleId, lessonId)
            if (localLesson != null) {
                val themeId = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)?.getThemeIdFromModuleId(localLesson.moduleId)
                if (LevelUtils.isLessonDownloadedFully(localLesson)) {
                    trackUserExpAction("Start Lesson", gameType, lessonOrder)

                    // Start the game
                    LevelUtils.startLesson(activity, localLesson, themeId, false, true)
                } else {
                    // Tracking and the lesson start run only after the download succeeds.
                    LevelUtils.downloadLesson(activity, localLesson.lessonId, localLesson.moduleId, true, object : SuccessFailureCallback {
                        override fun onSuccess() {
                            trackUserExpAction("Start Lesson", gameType, lessonOrder)
                            // Start the game
                            LevelUtils.startLesson(activity, localLesson, themeId, false, true)
                        }

                        override fun onFailure() {
                            AlertUtils.showToast(activity.getString(R.string.failed_to_load_details_try_again))
                        }

                    })
                }
            } else {
                AlertUtils.showToast(activity.getString(R.string.failed_to_load_details_try_again))
            }
        }
    }

    fun trackUserExpAction(buttonPressed: String?, gameType: GameType?, lessonOrder: Int?) {
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.let {
            val eventParams: HashMap<String, Any> = hashMapOf()
            buttonPressed?.let { eventParams["Button Pressed"] = it }
            gameType?.let { eventParams["Game Type"] = it.gameType }
            lessonOrder?.let { eventParams["Order"] = it }
            getDayLabel()?.let { eventParams["Day"] = it }
            it.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_ACTION, eventParams)
        }
    }

    fun trackUserExpFinishedEvent() {
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.let {
            val eventParams: HashMap<String, Any> = hashMapOf()

            // This counts only today's lessons from currentLessonIds, not the whole module.
            eventParams["Lesson Completed Count"] = countPlayedLessons()

            getDayLabel()?.let { eventParams["Day"] = it }
            it.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_FINISHED, eventParams)
        }
    }

    fun trackUserExpHomeScreenAction() {
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.let {
            val eventParams: HashMap<String, Any> = hashMapOf()

            eventParams["Button Pressed"] = "Continue"

            getDayLabel()?.let { eventParams["Day"] = it }
            it.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_HOME_SCREEN_ACTION, eventParams)
        }
    }

    fun trackUserExpHomeScreenShown() {
        // Unlike the methods above, the parameter map is built even when there is no tracker.
        val tracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        val eventParams: HashMap<String, Any> = hashMapOf()
        getDayLabel()?.let { eventParams["Day"] = it }
        tracker?.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_HOME_SCREEN_SHOWN, eventParams)
    }

    fun trackUserExpPopupPress() {
        val tracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        val eventParams: HashMap<String, Any> = hashMapOf()
        getDayLabel()?.let { eventParams["Day"] = it }
        tracker?.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_POPUP_PRESS, eventParams)
    }

    fun trackUserExpPopupShown() {
        val tracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        val eventParams: HashMap<String, Any> = hashMapOf()
        getDayLabel()?.let { eventParams["Day"] = it }
        tracker?.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_POPUP_SHOWN, eventParams)
    }

    fun trackUserExpShown(gameType: GameType?, lessonOrder: Int?) {
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.let {
            val eventParams: HashMap<String, Any> = hashMapOf()
            gameType?.let { eventParams["Game Type"] = it.gameType }
            lessonOrder?.let { eventParams["Order"] = it }
            getDayLabel()?.let { eventParams["Day"] = it }
            it.recordEventWithParams(AnalyticsEvent.D0_NEW_USERS_EXPERIENCE_SHOWN, eventParams)
        }
    }

    fun trackUserRepliedEvent(buttonPressed: String?, elsaLine: String?) {
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.let {
            val eventParams: HashMap<String, Any> = hashMapOf()
            elsaLine?.let { eventParams["Elsa Line"] = it }
            buttonPressed?.let { eventParams["Button Pressed"] = it }
            eventParams["Progress"] = getProgressPercent()
            it.recordEventWithParams(AnalyticsEvent.D0_EXPERIENCE_USER_REPLIED, eventParams)
        }
    }

    // Updates the current day count for ftue
    fun updateDayCount() {
        val ftued0Status = prefs?.getFTUED0Status()
        // This uses the device clock, unlike moveToFTUED0Screen. Only dayCount changes, and
        // lessonsDay is left as it is.
        if (ftued0Status != null && ftued0Status.userCreationTimestamp != 0L) {
            // Calculate dayCount
            val daysPassed = DateUtils.getDaysPassed(ftued0Status.userCreationTimestamp, System.currentTimeMillis())
            // So first day of the user creation becomes D0.
            ftued0Status.dayCount = daysPassed + 1

            prefs?.setFTUED0Status(ftued0Status)
        }
    }

    fun updatePopupShown() {
        val ftued0Status = prefs?.getFTUED0Status()
        ftued0Status?.let {
            // The date is stored as a year-month-day key with no separators and is compared as a
            // string against today's key.
            it.popupShownDay = getTodayDateKey()
        }

        // Showing the first popup clears the new-user flag, so isFirstDayPopup is true only once.
        if (ftued0Status?.isNewUser == true) {
            ftued0Status.isNewUser = false
        }
        prefs?.setFTUED0Status(ftued0Status)
    }

    fun saveShownTime() {
        val ftued0Status = prefs?.getFTUED0Status()
        ftued0Status?.popupShownTime = System.currentTimeMillis()
        prefs?.setFTUED0Status(ftued0Status)
    }

    fun updateTodaysLessonsCompletedFlag(lessonsFinished: Boolean = false) {
        val ftued0Status = prefs?.getFTUED0Status()
        if (lessonsFinished) {
            ftued0Status?.isTodaysLessonsCompleted = true
            prefs?.setFTUED0Status(ftued0Status)
        } else if (!StringUtils.equals(ftued0Status?.popupShownDay, getTodayDateKey())) {
            // If lessons finished flag is false and popup has not been shown
            ftued0Status?.isTodaysLessonsCompleted = false
            prefs?.setFTUED0Status(ftued0Status)
        }
    }

    private fun openD0Screen(activity: Activity?) {
        // If D0-D7 experience is enabled then start D0Screen
        if (isEnabled()) {
            // The chat version plays the day's first lesson inside the chat instead of the list.
            val first = getAllLessons().firstOrNull()
            if (first != null && isChatLesson(first.lessonId) && activity is ScreenBase) {
                startLesson(first.gameType, first.lessonId, first.moduleId, activity, 1)
            } else {
                activity?.startActivity(Intent(activity.applicationContext, D0RegularActivity::class.java))
            }
        } else {
            if (activity is HomeScreenActivity) {
                activity.hideD0Button()
            }

            showAlreadyCompletedToast()
        }
    }

    // True for the day's first lesson when the flag asks for the chat version.
    fun isChatLesson(lessonId: String?): Boolean {
        return version == FTUED0Version.CHAT && lessonId != null &&
                lessonId == prefs?.getFTUED0Status()?.currentLessonIds?.firstOrNull()
    }

    private fun getTodayDateKey(): String {
        return DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis())
    }

    companion object {
        const val LESSONS_COUNT = 3
        const val D0_D7_COUNT = 8
        const val KEY_DEFAULT = "default"
        var DEFAULT_MODULE_ID: String = "mdotherin302"

        val d0Json: String
            get() = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getString("flag_ftue_d0_d7") ?: "{\"enabled\":true,\"modules\":{\"job_opportunities_beginner\":\"mdjobsint297\",\"job_opportunities_intermediate\":\"mdjobsint297\",\"job_opportunities_advanced\":\"mdjobsint297\",\"travel_beginner\":\"mdtraveli299\",\"travel_intermediate\":\"mdtraveli299\",\"travel_advanced\":\"mdtraveli299\",\"education_beginner\":\"mdeducati301\",\"education_intermediate\":\"mdeducati301\",\"education_advanced\":\"mdeducati301\",\"live_and_work_abroad_beginner\":\"mdotherin302\",\"live_and_work_abroad_intermediate\":\"mdotherin302\",\"live_and_work_abroad_advanced\":\"mdotherin302\",\"culture_and_entertainment_beginner\":\"mdotherin302\",\"culture_and_entertainment_intermediate\":\"mdotherin302\",\"culture_and_entertainment_advanced\":\"mdotherin302\",\"other_beginner\":\"mdotherin302\",\"other_intermediate\":\"mdotherin302\",\"other_advanced\":\"mdotherin302\",\"default\":\"mdotherin302\"}}"

        val d0D7Model: D0D7CustomizedContent?
            get() = GsonFactory.fromJson(d0Json, D0D7CustomizedContent::class.java) as? D0D7CustomizedContent

        val version: FTUED0Version
            get() = FTUED0Version.fromVersion((GsonFactory.fromJson(d0Json, FTUED0Model::class.java) as? FTUED0Model)?.version)

        fun resetFUED0Status() = FTUED0D7Status()

        /**
         * New users start enabled and flagged as new. A reset status from resetFUED0Status has
         * neither flag set.
         */
        fun initFUED0Status(): FTUED0D7Status {
            val ftued0Status = FTUED0D7Status()
            ftued0Status.isD0D7EnabledNewUser = true
            ftued0Status.isNewUser = true
            return ftued0Status
        }
    }
}
