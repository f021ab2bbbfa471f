package us.brinonex.elsa.analytics

import android.app.Application
import android.content.Context
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import us.brinonex.elsa.analytics.amplitude.AmplitudeTracker
import us.brinonex.elsa.analytics.appsflyer.AppsFlyerTracker
import us.brinonex.elsa.analytics.firebase.FirebaseTracker
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedAssessmentScore
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedScore
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.global.RunTimeConfig
import us.brinonex.elsa.notification.NotificationInterval
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo
import us.brinonex.elsa.screens.game.helper.server.handler.SpeechServerConnectionMode
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler
import us.brinonex.elsa.user.FacebookUserProfile
import us.brinonex.elsa.user.UserProfile
import us.brinonex.elsa.user.UserProfileType
import us.brinonex.elsa.utils.FloatUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Fans each analytics call out to Amplitude, AppsFlyer, Firebase and Crashlytics. Some methods
 * reach only Amplitude or a subset, so which backends receive an event depends on the method
 * called, not on the event.
 */
class AnalyticsTracker(context: Context?, application: Application?) {
    private val amplitudeTracker: AmplitudeTracker = AmplitudeTracker(context, application)
    /**
     * A null context throws NullPointerException here, so although the parameter is nullable the
     * class cannot be built without a context.
     */
    private val appsFlyerTracker: AppsFlyerTracker = context?.let { AppsFlyerTracker(it, application) }!!
    private val firebaseTracker: FirebaseTracker = FirebaseTracker(context)
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    init {
        // Falls back to a fresh Preference when none is registered globally, so the stored profile
        // is applied even when the tracker is created before the global prefs exist.
        var sharedPref: Preference? = GlobalContext.get(GlobalContext.PREFS)
        if (sharedPref == null) {
            sharedPref = Preference(context)
        }

        val profile = sharedPref!!.userProfile
        // Runs during construction, so every backend is tagged with the stored user (or reset to
        // defaults when there is none) before the first event is recorded.
        setUserProfile(profile)
    }

    /**
     * Each field is set only when present, so a missing field leaves whatever Crashlytics already
     * holds rather than clearing it.
     */
    private fun setCrashlyticsProfile(profile: UserProfile?) {
        if (profile?.userId != null) {
            crashlytics.setUserId(profile.userId)
        }
        if (profile?.username != null) {
            crashlytics.setCustomKey("user_name", profile.username)
        }
        if (profile?.email != null) {
            crashlytics.setCustomKey("email", profile.email)
        }
    }


    /**
     * Sent to Amplitude only, not to AppsFlyer or Firebase.
     */
    fun collectUserConfigStats() {
        val installMetrics: HashMap<String, Any> = HashMap()
        installMetrics["OS"] = Build.VERSION.RELEASE
        installMetrics["DeviceModel"] = Build.MODEL
        installMetrics["DeviceManufacturer"] = Build.MANUFACTURER
        amplitudeTracker.recordEventWithParams(AnalyticsEvent.INSTALL_METRICS, installMetrics)
    }

    fun recordAskElsaPracticeScreenEvent(userSearchedWord: String?) {
        amplitudeTracker.recordAskElsaPracticeScreenEvent(userSearchedWord)
    }

    fun recordAskElsaUserSearchEvent(userSearchedWord: String?, input: String?, from: String?) {
        amplitudeTracker.recordAskElsaUserSearchEvent(userSearchedWord, input, from)
    }

    /**
     * Each score is rounded to two decimals and added only when the rounding returns non-null, so
     * absent sub-scores are omitted rather than sent as null.
     */
    fun recordAssessmentGameFinishEvent(serverScore: ServerComputedAssessmentScore?, assessmentId: String?) {
        val eventAttr: HashMap<String, Any?> = HashMap()
        serverScore?.let { sc ->
            FloatUtils.roundToDouble(sc.eps?.global, 2)?.let {
                eventAttr["EPS Global"] = it
            }

            FloatUtils.roundToDouble(sc.eps?.assessment, 2)?.let {
                eventAttr["EPS Assessment"] = it
            }

            FloatUtils.roundToDouble(sc.ons?.assessment, 2)?.let {
                eventAttr["ONS Assessment"] = it
            }

            FloatUtils.roundToDouble(sc.ons?.global, 2)?.let {
                eventAttr["ONS Global"] = it
            }

            FloatUtils.roundToDouble(sc.sis?.assessment, 2)?.let {
                eventAttr["SIS Assessment"] = it
            }

            FloatUtils.roundToDouble(sc.sis?.global, 2)?.let {
                eventAttr["SIS Global"] = it
            }

            FloatUtils.roundToDouble(sc.fls?.assessment, 2)?.let {
                eventAttr["FLS Assessment"] = it
            }

            FloatUtils.roundToDouble(sc.fls?.global, 2)?.let {
                eventAttr["FLS Global"] = it
            }

            FloatUtils.roundToDouble(sc.wss?.global, 2)?.let {
                eventAttr["WSS Global"] = it
            }

            FloatUtils.roundToDouble(sc.lis?.global, 2)?.let {
                eventAttr["LIS Global"] = it
            }

            // Difficulty is kept only when positive after rounding, so a difficulty of 0 is not
            // reported.
            FloatUtils.roundToDouble(sc.difficulty, 2)?.let {
                if (it > 0) {
                    eventAttr["Difficulty"] = it
                }
            }

            FloatUtils.roundToDouble(sc.ielts?.assessment, 2)?.let {
                eventAttr["IELTS Assessment"] = it
            }

            // One key per skill, e.g. skill "fluency" with assessment 72.456 becomes "Skill
            // fluency Score" = 72.46. Unlike the fields above, a null rounding result is still put
            // into the map as null.
            if (sc.skillScores != null) {
                for ((skill, value) in sc.skillScores!!) {
                    eventAttr["Skill $skill Score"] = FloatUtils.roundToDouble(value.assessment, 2)
                }
            }
        }
        // The id is added even when serverScore is null, so the event can carry only the id.
        if (!assessmentId.isNullOrEmpty()) {
            eventAttr["Assessment Id"] = assessmentId
        }

        recordEventWithParams(AnalyticsEvent.ON_ASSESSMENT_GAME_FINISHED, eventAttr)
    }

    /**
     * Goes to Amplitude and AppsFlyer only. Firebase receives events only through
     * recordEventWithParams.
     */
    fun recordEvent(event: AnalyticsEvent?) {
        amplitudeTracker.recordEvent(event)
        appsFlyerTracker.recordEvent(event)
    }

    @JvmOverloads
    fun recordEventWithParams(event: AnalyticsEvent?, params: Map<String, Any?>, isOutOfSessionEvent: Boolean = false) {
        amplitudeTracker.recordEventWithParams(event, params, isOutOfSessionEvent)
        appsFlyerTracker.recordEventWithParams(event, params)
        firebaseTracker.recordEventWithParams(event, params)
    }

    fun logEvent(event: AnalyticsEvent?, params: Map<String, Any?>) {
        recordEventWithParams(event, params)
    }

    fun recordExploreScreenTopicSelectEvent(topicId: String?, imageLink: String?) {
        amplitudeTracker.recordExploreScreenTopicSelectEvent(topicId, imageLink)
    }

    fun recordInsufficientStorage(spaceAvailableInMb: String?) {
        amplitudeTracker.recordInsufficientStorage(spaceAvailableInMb)
    }

    fun recordLanguageSelectionEvent(selectedLanguage: String?) {
        amplitudeTracker.recordLanguageSelectionEvent(selectedLanguage)
    }

    /**
     * A count of -1 means "not known" and leaves the matching key out; any other value, including
     * 0, is sent.
     */
    fun recordLevelEndEvent(moduleId: String?, levelId: String?, serverScore: ServerComputedScore?, recommendedBy: String?,
                            coachLessonCount: Int, coachLessonFinishedCount: Int) {
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val lesson: LocalLesson? = contentHolder?.getLessonFromId(moduleId, levelId)
        val eventAttr: HashMap<String, Any?> = HashMap()
        // Module and level ids are put in even when null, unlike the three-argument overload,
        // which skips null or empty ids.
        eventAttr["Module Id"] = moduleId
        eventAttr["Level Id"] = levelId
        if (StringUtils.isNullOrEmpty(recommendedBy).not()) {
            eventAttr["Recommended By"] = recommendedBy
        }

        if (coachLessonCount != -1) {
            eventAttr["Lessons From Recommender"] = coachLessonCount
        }

        if (coachLessonFinishedCount != -1) {
            eventAttr["Coach Lessons Played Today"] = coachLessonFinishedCount
        }

        if (SubscriptionUtils.isSubscriptionExpired()) {
            eventAttr["Is Subscription Expired"] = true
        }

        // Lesson fields are added only when the content holder knows this lesson. A lesson without
        // a game type throws here.
        if (lesson != null) {
            eventAttr["Game Type"] = lesson.gameType!!.gameType
            eventAttr["Score"] = lesson.lessonScore
            eventAttr["Total Score"] = contentHolder?.totalLessonScore
        }

        serverScore?.let { computedScore ->
            FloatUtils.roundToDouble(computedScore.eps, 2)?.let {
                eventAttr["EPS Global"] = it
            }

            FloatUtils.roundToDouble(computedScore.ons?.lesson, 2)?.let {
                eventAttr["ONS Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.ons?.global, 2)?.let {
                eventAttr["ONS Global"] = it
            }

            FloatUtils.roundToDouble(computedScore.onsUser?.lesson, 2)?.let {
                eventAttr["ONS Lesson User"] = it
            }

            FloatUtils.roundToDouble(computedScore.nsLesson?.lesson, 2)?.let {
                eventAttr["NS Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.wss?.lesson, 2)?.let {
                eventAttr["WSS Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.wssTarget?.lesson, 2)?.let {
                eventAttr["WSS Target Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.wss?.global, 2)?.let {
                eventAttr["WSS Global"] = it
            }

            FloatUtils.roundToDouble(computedScore.sis?.lesson, 2)?.let {
                eventAttr["SIS Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.sis?.global, 2)?.let {
                eventAttr["SIS Global"] = it
            }

            FloatUtils.roundToDouble(computedScore.lis?.lesson, 2)?.let {
                eventAttr["LIS Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.lis?.global, 2)?.let {
                eventAttr["LIS Global"] = it
            }

            FloatUtils.roundToDouble(computedScore.fls?.lesson, 2)?.let {
                eventAttr["FLS Lesson"] = it
            }

            FloatUtils.roundToDouble(computedScore.fls?.global, 2)?.let {
                eventAttr["FLS Global"] = it
            }


            // Same rule as the assessment event: a difficulty that rounds to 0 or below is
            // dropped.
            FloatUtils.roundToDouble(computedScore.difficulty, 2)?.let {
                if (it > 0) {
                    eventAttr["Difficulty"] = it
                }
            }
        }

        recordEventWithParams(AnalyticsEvent.LEVEL_END, eventAttr)
    }

    /**
     * Lighter form of the level end event that sends only non-empty ids and game type, with no
     * score or subscription data.
     */
    fun recordLevelEndEvent(moduleId: String?, levelId: String?, gameType: String?) {
        val param = HashMap<String, Any>()
        if (!moduleId.isNullOrEmpty()) {
            param["Module Id"] = moduleId
        }
        if (!levelId.isNullOrEmpty()) {
            param["Level Id"] = levelId
        }
        if (!gameType.isNullOrEmpty()) {
            param["Game Type"] = gameType
        }
        recordEventWithParams(AnalyticsEvent.LEVEL_END, param)
    }

    /**
     * percentage and level are sent as given, as strings, under the "Level EPS" keys.
     */
    fun recordLevelStartEvent(moduleId: String?, levelId: String?, percentage: String?, level: String?, recommendedBy: String?) {
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val lesson: LocalLesson? = contentHolder?.getLessonFromId(moduleId, levelId)
        val eventAttr: HashMap<String, Any?> = HashMap()
        eventAttr["Module Id"] = moduleId
        eventAttr["Level Id"] = levelId
        if (StringUtils.isNullOrEmpty(recommendedBy).not()) {
            eventAttr["Recommended By"] = recommendedBy
        }
        if (StringUtils.isNullOrEmpty(percentage).not()) {
            eventAttr["Level EPS"] = percentage
        }
        if (StringUtils.isNullOrEmpty(level).not()) {
            eventAttr["Level EPS Label"] = level
        }
        if (SubscriptionUtils.isSubscriptionExpired()) {
            eventAttr["Is Subscription Expired"] = true
        }
        if (lesson != null) {
            eventAttr["Game Type"] = lesson.gameType!!.gameType
            eventAttr["Score"] = lesson.lessonScore
            eventAttr["Total Score"] = contentHolder?.totalLessonScore
        }
        recordEventWithParams(AnalyticsEvent.LEVEL_START, eventAttr)
    }

    fun recordLevelStartEvent(moduleId: String?, levelId: String?, gameType: String?) {
        val param = HashMap<String, Any>()
        if (!moduleId.isNullOrEmpty()) {
            param["Module Id"] = moduleId
        }
        if (!levelId.isNullOrEmpty()) {
            param["Level Id"] = levelId
        }
        if (!gameType.isNullOrEmpty()) {
            param["Game Type"] = gameType
        }
        recordEventWithParams(AnalyticsEvent.LEVEL_START, param)
    }

    fun recordLocalNotificationAdded(notificationText: String?,
                                     notificationTime: String?,
                                     interval: NotificationInterval?) {
        // Nothing is recorded when the interval is null.
        interval?.let {
            amplitudeTracker.recordLocalNotificationAdded(notificationText, notificationTime, it.getInterval())
        }
    }

    fun recordLoginEvent(userProfile: UserProfile?) {
        // The profile is applied to all backends before the login is logged, so the login event
        // carries the new user. A null profile resets Amplitude to defaults and records no login.
        setUserProfile(userProfile)
        if (userProfile != null) {
            val userType = userProfile.userType
            amplitudeTracker.recordLogInEvent(userType)
        }
    }

    @JvmOverloads fun recordLoginFailure(userType: String?, reason: String?, inFacebookWindow: Boolean = false) {
        val params: HashMap<String, Any?> = hashMapOf()
        params["User Type"] = userType
        if (StringUtils.isNullOrEmpty(reason).not()) {
            params["Reason"] = reason
        }
        // Sent as the string "true" or "false", not as a boolean.
        params["InFacebookWindow"] = inFacebookWindow.toString()
        amplitudeTracker.recordEventWithParams(AnalyticsEvent.LOGIN_FAILURE, params)
    }

    fun recordLogoutEvent(userProfile: UserProfile?) {
        amplitudeTracker.recordLogoutEvent(userProfile)
    }

    /**
     * Recorded as an out-of-session event.
     */
    fun recordNotificationReceivedEvent(notificationParams: Map<String, Any>?) {
        val params: HashMap<String, Any> = hashMapOf()
        if (notificationParams != null && notificationParams.isNullOrEmpty().not()) {
            // A key that is present but holds a non-String value throws ClassCastException. A
            // present key with a null value also throws, because the cast is to non-null String.
            // Missing keys give "", which the checks below leave out.
            val type = if (notificationParams.containsKey("action")) notificationParams["action"] as String else ""
            val moduleId = if (notificationParams.containsKey("module_id")) notificationParams["module_id"] as String else ""
            val notificationText = if (notificationParams.containsKey("notification_text")) notificationParams["notification_text"] as String else ""
            val location = if (notificationParams.containsKey("location")) notificationParams["location"] as String else ""
            if (StringUtils.isNullOrEmpty(type).not()) {
                params["Type"] = type
            }
            if (StringUtils.isNullOrEmpty(notificationText).not()) {
                params["Text"] = notificationText
            }
            if (StringUtils.isNullOrEmpty(moduleId).not()) {
                params["Module Id"] = moduleId
            }
            if (StringUtils.isNullOrEmpty(location).not()) {
                params["Location"] = location
            }
        }
        recordEventWithParams(AnalyticsEvent.NOTIFICATION_RECEIVED, params, true)
    }

    /**
     * Reaches Amplitude and AppsFlyer but not Firebase.
     */
    fun recordOnBoardingEvent(event: AnalyticsEvent?, screenId: String?) {
        val params: HashMap<String, Any?> = hashMapOf()
        params["Screen Id"] = screenId
        params["Onboarding Version"] = OnBoardingHandler.getOnBoardingVersion()
        amplitudeTracker.recordEventWithParams(event, params)
        appsFlyerTracker.recordEventWithParams(event, params)
    }

    fun recordOnBoardingGameFinishEvent(orderId: Int?) {
        amplitudeTracker.recordOnBoardingGameFinishEvent(orderId)
    }

    fun recordOnBoardingGameStartEvent(orderId: Int?) {
        amplitudeTracker.recordOnBoardingGameStartEvent(orderId)
    }

    fun recordPracticeScreenPlanetSelectEvent(skillId: String?) {
        amplitudeTracker.recordPracticeScreenPlanetSelectEvent(skillId)
    }

    fun recordReminderCancelled() {
        amplitudeTracker.recordReminderCancelled()
    }

    fun recordSignUpEvent(userProfileType: UserProfileType?, isAuto: Boolean?, referralDLInfo: BranchReferralDLInfo?) {
        amplitudeTracker.recordSignUpEvent(userProfileType, isAuto, referralDLInfo)
        // Amplitude records the full sign-up details, while AppsFlyer gets only the profile type.
        appsFlyerTracker.recordRegistration(userProfileType)
    }

    @JvmOverloads
    fun recordSignUpFailure(userType: String?, reason: String?, inFacebookWindow: Boolean = false) {
        val params: HashMap<String, Any?> = hashMapOf()
        params["User Type"] = userType
        if (StringUtils.isNullOrEmpty(reason).not()) {
            params["Reason"] = reason
        }
        params["InFacebookWindow"] = inFacebookWindow.toString()
        amplitudeTracker.recordEventWithParams(AnalyticsEvent.SIGN_UP_FAILURE, params)
    }

    fun recordTimeSpendOnScreen(screenIdentifier: String?, time: Int?) {
        amplitudeTracker.recordTimeSpendOnScreen(screenIdentifier, time)
    }

    fun recordWordADayChallengeEvent(isChallengeAccepted: Boolean?, count: Int?) {
        amplitudeTracker.recordWordADayChallengeEvent(isChallengeAccepted, count)
    }

    fun recordWordADayGamePlayed(challenge: String?,
                                 gameType: String?,
                                 currentDay: String?,
                                 isChallengeCompleted: Boolean?,
                                 starsAchieved: Int?,
                                 totalStarCount: Int?,
                                 numberOfTry: Int?,
                                 nativeSpeakerPlayCount: Int?,
                                 userPlaybackCount: Int?,
                                 highestNativeSpeakerPercentage: Float?) {
        amplitudeTracker.recordWordADayGamePlayed(challenge,
                gameType,
                currentDay,
                isChallengeCompleted,
                starsAchieved,
                totalStarCount,
                numberOfTry,
                nativeSpeakerPlayCount,
                userPlaybackCount,
                highestNativeSpeakerPercentage)
    }

    fun setFirebaseUserProperty(key: String?, value: String?) {
        // Both key and value must be non-empty, otherwise the call does nothing.
        if (StringUtils.isNullOrEmpty(key).not() && StringUtils.isNullOrEmpty(value).not()) {
            firebaseTracker.setCustomUserProperty(key, value)
        }
    }

    fun flush() {
        amplitudeTracker.flush()
    }

    fun setUserProfile(userProfile: UserProfile?) {
        // -1 counts and null flags are passed through to Amplitude unchanged as the values for
        // fields that are not known here.
        updateUserProperties(userProfile, -1, -1, null, null, -1)
    }

    /**
     * Sets one Amplitude property without setOnce. A null value or an empty key is ignored.
     */
    fun setUserProperty(key: String?, value: Any?) {
        if (StringUtils.isNullOrEmpty(key).not() && value != null) {
            val params: MutableMap<String, Any> = mutableMapOf()
            params[key!!] = value
            updateUserProperties(params)
        }
    }

    fun trackAppLoadTimeEvent() {
        val runTimeConfig: RunTimeConfig? = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG)
        // A start time of 0 means already reported or never set; the reset below makes this event
        // fire at most once per recorded launch.
        if (runTimeConfig != null && runTimeConfig.appLaunchStartTimeMillis > 0) {
            val appLoadingTime = System.currentTimeMillis() - runTimeConfig.appLaunchStartTimeMillis
            val eventAttr: HashMap<String, Any> = HashMap()
            eventAttr["Total Loading Time"] = appLoadingTime
            var networkTime: Long = 0

            if (runTimeConfig.contentDownloadTimeMillis > 0) {
                networkTime = runTimeConfig.contentDownloadTimeMillis
            }

            eventAttr["Network Time"] = networkTime
            // E.g. 3000 ms total with 1200 ms content download gives 1800 ms non-network time. If
            // there is no positive download time, network time is 0 and all of the time counts as
            // non-network.
            eventAttr["Non-network Time"] = (appLoadingTime - networkTime)
            recordEventWithParams(AnalyticsEvent.APP_LOAD_TIME, eventAttr)

            //Reset time
            runTimeConfig.appLaunchStartTimeMillis = 0
        }
    }

    fun trackRecordingStopped(mode: SpeechServerConnectionMode?, reason: String?,
                              streamID: String?,
                              averageUploadSpeed: Int?,
                              moduleId: String?, lessonId: String?, exerciseId: String?, sentence: String?) {
        // A null mode becomes the string "null" through toString.
        amplitudeTracker.trackRecordingStopped(mode.toString(),
                reason,
                streamID,
                averageUploadSpeed,
                moduleId,
                lessonId,
                exerciseId,
                sentence)

    }

    fun trackRecordingStopped(mode: SpeechServerConnectionMode?, reason: String?,
                              streamID: String?,
                              moduleId: String?, levelId: String?, exerciseId: String?, sentence: String?) {
        // -1 stands for an unknown average upload speed.
        trackRecordingStopped(mode, reason, streamID, -1, moduleId, levelId, exerciseId, sentence)
    }

    fun updateUserProperties(userProfile: UserProfile?, lessonFinishedCount: Int, daysSinceRegistered: Int,
                             isElsaPro: Boolean?, isAssessmentFinished: Boolean?, assessmentScore: Int) {

        if (userProfile != null) {
            // Reference equality works because UserProfileType is an enum. The cast below assumes
            // that every FACEBOOK_USER profile is a FacebookUserProfile.
            val isFacebookUser = userProfile.userType === UserProfileType.FACEBOOK_USER

            amplitudeTracker.setUserProfile(
                    userProfile.userId,
                    userProfile.username,
                    userProfile.email,
                    if (isFacebookUser) (userProfile as FacebookUserProfile).facebookId else "",
                    userProfile.userType.toString(),
                    userProfile.nativeLanguage,
                    lessonFinishedCount,
                    daysSinceRegistered,
                    isElsaPro,
                    userProfile.isReferral,
                    isAssessmentFinished,
                    assessmentScore)

            // AppsFlyer and Firebase receive only the user id; the other profile fields go to
            // Amplitude alone.
            appsFlyerTracker.startTracking(userProfile.userId)
            firebaseTracker.setUserProperties(userProfile.userId)
            setCrashlyticsProfile(userProfile)
        } else {
            // With no profile, only Amplitude is reset; AppsFlyer, Firebase and Crashlytics keep
            // their previous user.
            amplitudeTracker.setDefaultProperties()
        }
    }

    @JvmOverloads
    fun updateUserProperties(params: Map<String, Any>, setOnce: Boolean = false) {
        amplitudeTracker.setUserProperties(params, setOnce)
    }

    companion object

}
