package us.brinonex.elsa.analytics.amplitude

import android.app.Application
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.log.FileLogger
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo
import us.brinonex.elsa.user.UserProfile
import us.brinonex.elsa.user.UserProfileType
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

class AmplitudeTracker {

    /**
     * Every event and identify call from this class goes to this endpoint, set right after
     * initialization.
     */
    private val serverUrl = "https://api2.amplitude.com"
    /**
     * The client comes from Amplitude.getInstance(), so every tracker instance shares the same
     * client and its user and device ids.
     */
    private val amplitude: AmplitudeClient = Amplitude.getInstance()
    private var context: Context? = null

    /**
     * Initialization runs before the server URL is set, so the client is configured before any
     * event is logged. Foreground session tracking is turned on only when an Application is
     * passed. A null context is stored as is, and later setDefaultProperties and setUserProfile
     * throw on it.
     */
    constructor(context: Context?, application: Application?) {
        this.context = context
        val appEnvMode = AppConfig.APP_ENV_MODE
        amplitude.initialize(this.context, appEnvMode.amplitudeAPIKey)
        amplitude.setServerUrl(serverUrl)
        if (application != null) {
            amplitude.enableForegroundTracking(application)
        }
    }

    /**
     * Clears the user id and issues a new device id, so events logged after this call are not tied
     * to the previous user or device.
     */
    private fun resetUser() {
        amplitude.setUserId(null)
        amplitude.regenerateDeviceId()
    }

    fun recordAskElsaPracticeScreenEvent(userSearchedWord: String?) {
        try {
            val params = JSONObject()
            params.put("User Search Word", userSearchedWord)
            logEventWithProperties(AnalyticsEvent.ASK_ELSA_PRACTICE_SCREEN, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode level end in JSON")
        }
    }

    fun recordAskElsaUserSearchEvent(userSearchedWord: String?, inputType: String?, from: String?) {
        try {
            val params = JSONObject()
            params.put("User Search Word", userSearchedWord)
            if (inputType != null && inputType.isNotEmpty()) {
                params.put("Input", inputType)
            }
            if (from != null && from.isNotEmpty()) {
                params.put("From", from)
            }
            logEventWithProperties(AnalyticsEvent.ASK_ELSA_SEARCH_BUTTON_PRESS, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode level end in JSON")
        }
    }

    fun recordAssessmentGameResourceDownload(assessmentId: String?) {
        try {
            val params = JSONObject()
            params.put("Assessment Id", assessmentId)
            logEventWithProperties(AnalyticsEvent.ON_ASSESSMENT_GAME_RESOURCE_DOWNLOAD, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    fun recordAssessmentGameStartEvent(assessmentId: String?) {
        try {
            val params = JSONObject()
            params.put("Assessment Id", assessmentId)
            logEventWithProperties(AnalyticsEvent.ON_ASSESSMENT_GAME_START_EVENT, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    /**
     * The event is dropped when remote config disables it. Otherwise it is sent without properties
     * and written to the file log.
     */
    fun recordEvent(event: AnalyticsEvent?) {
        if (isEventTurnedOffViaFirebase(event)) {
            return
        }
        amplitude.logEvent(event.toString())
        logEventDetails(event, null)
    }

    /**
     * This path skips the remote-config filter and the file log, and sends the string exactly as
     * given.
     */
    fun recordEventString(eventString: String?) {
        amplitude.logEvent(eventString)
    }

    /**
     * Only String, Boolean, Int, Double, Long and Float values are copied. Values of any other
     * type, such as nested maps or lists, are left out of the event without any error.
     */
    @JvmOverloads
    fun recordEventWithParams(event: AnalyticsEvent?, params: Map<String, Any?>, isOutOfSessionEvent: Boolean = false) {
        try {
            val jsonParams = JSONObject()
            for (entry in params.entries) {
                val key = entry.key
                val value = entry.value
                when (value) {
                    is String -> {
                        jsonParams.put(key, value)
                    }
                    is Boolean -> {
                        jsonParams.put(key, value)
                    }
                    is Int -> {
                        jsonParams.put(key, value)
                    }
                    is Double -> {
                        jsonParams.put(key, value)
                    }
                    is Long -> {
                        jsonParams.put(key, value)
                    }
                    is Float -> {
                        jsonParams.put(key, value)
                    }
                }
            }
            logEventWithProperties(event, jsonParams, isOutOfSessionEvent)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode reminder values in JSON")
        }
    }

    fun recordExploreScreenSkillSelectEvent(skillId: String?) {
        try {
            val params = JSONObject()
            params.put("Skill Id", skillId)
            logEventWithProperties(AnalyticsEvent.ON_EXPLORE_SCREEN_SKILL_SELECT, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    fun recordExploreScreenTopicSelectEvent(topicId: String?, imageLink: String?) {
        try {
            val params = JSONObject()
            params.put("Topic Id", topicId)
            params.put("Background URL", imageLink)
            logEventWithProperties(AnalyticsEvent.ON_EXPLORE_SCREEN_TOPIC_SELECT, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    fun recordInsufficientStorage(spaceAvailableInMb: String?) {
        try {
            val params = JSONObject()
            params.put("Available Space", spaceAvailableInMb)
            logEventWithProperties(AnalyticsEvent.INSUFFICIENT_STORAGE_SPACE, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode user feedback in JSON")
        }
    }

    fun recordLanguageSelectionEvent(languageSelected: String?) {
        try {
            val params = JSONObject()
            params.put("User Language", languageSelected)
            logEventWithProperties(AnalyticsEvent.USER_LANGUAGE_SELECTED, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode level end in JSON")
        }
    }

    /**
     * Sent as an out-of-session event, so logging it does not start or extend an Amplitude
     * session.
     */
    fun recordLocalNotificationAdded(text: String?, time: String?, s: String?) {
        try {
            val params = JSONObject()
            params.put("Text", text)
            params.put("Time", time)
            params.put("Type", s)
            logEventWithProperties(AnalyticsEvent.SCHEDULE_LOCAL_NOTIFICATION, params, true)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode reminder values in JSON")
        }
    }

    fun recordLogInEvent(profileType: UserProfileType?) {
        try {
            val userInfo = JSONObject()
            // A null profileType is sent as the literal text "null", because toString on a null
            // receiver returns that text.
            userInfo.put("User Type", profileType.toString())
            logEventWithProperties(AnalyticsEvent.LOGIN, userInfo)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    /**
     * The logout event is logged first, so it is still tied to the current user. resetUser runs
     * afterwards, even if no profile is given.
     */
    fun recordLogoutEvent(userProfile: UserProfile?) {
        try {
            val deviceInfo = JSONObject()
            if (userProfile != null) {
                deviceInfo.put("User Type", userProfile.userType.toString())
            }
            logEventWithProperties(AnalyticsEvent.LOGOUT, deviceInfo)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
        resetUser()
    }

    fun recordOnBoardingGameFinishEvent(orderId: Int?) {
        try {
            val params = JSONObject()
            params.put("Order Id", orderId)
            logEventWithProperties(AnalyticsEvent.ON_BOARDING_GAME_FINISH_EVENT, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    fun recordOnBoardingGameStartEvent(orderId: Int?) {
        try {
            val params = JSONObject()
            params.put("Order Id", orderId)
            logEventWithProperties(AnalyticsEvent.ON_BOARDING_GAME_START_EVENT, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    fun recordPracticeScreenPlanetSelectEvent(skillId: String?) {
        try {
            val params = JSONObject()
            params.put("Skill Id", skillId)
            logEventWithProperties(AnalyticsEvent.ON_PRACTICE_SCREEN_PLANET_SELECT, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode login info in JSON")
        }
    }

    fun recordReminderCancelled() {
        recordEvent(AnalyticsEvent.REMINDER_CANCELLED)
    }

    fun recordSignUpEvent(profileType: UserProfileType?, isAuto: Boolean?, referralDLInfo: BranchReferralDLInfo?) {
        try {
            val userInfo = JSONObject()
            userInfo.put("User Type", profileType.toString())

            if (isAuto != null) {
                userInfo.put("Is Auto", isAuto)
            }
            if (referralDLInfo != null) {
                if (!StringUtils.isNullOrEmpty(referralDLInfo.referralLink)) {
                    userInfo.put("Referral Link", referralDLInfo.referralLink)
                }
                if (!StringUtils.isNullOrEmpty(referralDLInfo.referralId)) {
                    userInfo.put("Referral ID", referralDLInfo.referralId)
                }
                if (!StringUtils.isNullOrEmpty(referralDLInfo.channel)) {
                    userInfo.put("Referral Channel", referralDLInfo.channel)
                }
                if (!StringUtils.isNullOrEmpty(referralDLInfo.userId)) {
                    userInfo.put("Referral User ID", referralDLInfo.userId)
                }
                if (!StringUtils.isNullOrEmpty(referralDLInfo.userName)) {
                    userInfo.put("Referral User Name", referralDLInfo.userName)
                }
                if (!StringUtils.isNullOrEmpty(referralDLInfo.reward)) {
                    userInfo.put("Referral Reward", referralDLInfo.reward)
                }
            }
            logEventWithProperties(AnalyticsEvent.SIGN_UP, userInfo)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode sign up info in JSON")
        }
    }

    fun recordTimeSpendOnScreen(screenIdentifier: String?, timeSpend: Int?) {
        try {
            val params = JSONObject()
            params.put("Screen Identifier", screenIdentifier)
            params.put("Time Spend", timeSpend)
            logEventWithProperties(AnalyticsEvent.TIME_SPEND_ON_SCREEN, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode sign up info in JSON")
        }
    }

    fun recordWordADayChallengeEvent(isChallengeAccepted: Boolean?, count: Int?) {
        try {
            val params = JSONObject()
            params.put("Count", count)

            // A null isChallengeAccepted throws NullPointerException here. The catch below handles
            // only JSONException, so that exception reaches the caller.
            val analyticsEvent = if (isChallengeAccepted!!) {
                AnalyticsEvent.WORD_A_DAY_ACCEPT_BUTTON_PRESS
            } else {
                AnalyticsEvent.WORD_A_DAY_CANCEL_BUTTON_PRESS
            }
            logEventWithProperties(analyticsEvent, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode level end in JSON")
        }
    }

    fun recordWordADayGamePlayed(challenge: String?, gameType: String?, currentDay: String?,
                                 isChallengeCompleted: Boolean?, starsAchieved: Int?, totalStarCount: Int?,
                                 numberOfTry: Int?, nativeSpeakerPlayCount: Int?, userPlaybackCount: Int?,
                                 highestNativeSpeakerPercentage: Float?) {
        try {
            val params = JSONObject()
            params.put("Challenge", challenge)
            params.put("Game Type", gameType)
            params.put("Current Day", currentDay)
            params.put("Challenge Completed", isChallengeCompleted)
            params.put("Stars Achieved", starsAchieved)
            params.put("Total Star Count", totalStarCount)
            params.put("Number Of Try", numberOfTry)
            params.put("Native Speaker Play Count", nativeSpeakerPlayCount)
            params.put("User Playback Count", userPlaybackCount)
            // The Float is widened to Double before it is stored. A null value stores nothing
            // under this key, because JSONObject.put with null removes the key.
            params.put("Highest Score", highestNativeSpeakerPercentage?.toDouble())
            logEventWithProperties(AnalyticsEvent.WORD_A_DAY_GAME_PLAYED, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode level end in JSON")
        }
    }

    /**
     * Sends these identify properties as out-of-session. VersionCode is a fixed 272. With no
     * context, a NullPointerException is thrown before identify runs, and nothing is sent.
     */
    /**
     * Sends the events queued so far instead of waiting for the next batch.
     */
    fun flush() {
        amplitude.uploadEvents()
    }

    fun setDefaultProperties() {
        val userIdentity = Identify()
        userIdentity.set("Store Type", AppConfig.APP_STORE_TYPE.storeType)
        userIdentity.set("VersionCode", 272)
        if (context == null) {
            throw NullPointerException()
        }
        userIdentity.set("Notification Enabled", NotificationManagerCompat.from(context!!).areNotificationsEnabled())
        userIdentity.set("App Language", LocaleHelper.getSelectedDisplayLanguage(context))
        amplitude.identify(userIdentity, true)
    }

    /**
     * Set the user id before identify so these properties attach to this user. A value of -1 in
     * the Int counters and the assessment score means unknown, and that property is left out. A
     * null or empty string is also left out.
     */
    fun setUserProfile(userId: String?, userName: String?, email: String?,
                       facebookId: String?, userProfileType: String?, userLanguage: String?,
                       lessonFinishedCount: Int, daysSinceRegistered: Int, isElsaPro: Boolean?,
                       isReferral: Boolean, isAssessmentFinished: Boolean?, assessmentScore: Int) {
        amplitude.setUserId(userId)
        val userIdentity = Identify()
        if (!StringUtils.isNullOrEmpty(userName)) {
            userIdentity.set("User Name", userName)
        }
        if (!StringUtils.isNullOrEmpty(email)) {
            userIdentity.set("Email", email)
        }
        if (!StringUtils.isNullOrEmpty(facebookId)) {
            userIdentity.set("Facebook Id", facebookId)
        }
        if (!StringUtils.isNullOrEmpty(userLanguage)) {
            userIdentity.set("User Language", userLanguage)
        }
        if (lessonFinishedCount != -1) {
            userIdentity.set("Lessons Finished Count", lessonFinishedCount)
        }
        if (daysSinceRegistered != -1) {
            userIdentity.set("Days Since Registered", daysSinceRegistered)
        }
        if (isElsaPro != null) {
            userIdentity.set("Elsa Pro", isElsaPro)
        }
        // At this point the user id is already set, but none of the properties are sent when the
        // context is missing.
        if (context == null) {
            throw NullPointerException()
        }
        userIdentity.set("Notification Enabled", NotificationManagerCompat.from(context!!).areNotificationsEnabled())
        userIdentity.set("User Type", userProfileType)
        userIdentity.set("Store Type", AppConfig.APP_STORE_TYPE.storeType)
        userIdentity.set("VersionCode", 272)
        userIdentity.set("Is Referral", isReferral)
        if (isAssessmentFinished != null) {
            userIdentity.set("Finished Assessment", isAssessmentFinished)
        }
        if (assessmentScore != -1) {
            userIdentity.set("Assessment Score", assessmentScore)
        }
        userIdentity.set("App Language", LocaleHelper.getSelectedDisplayLanguage(context))
        amplitude.identify(userIdentity, true)
    }

    /**
     * Keys whose values are not String, Boolean or Int are skipped. A null setOnce throws only
     * when the first supported value is reached, so an empty map still sends an empty identify.
     * With setOnce true, a property already present on the user keeps its first value.
     */
    fun setUserProperties(params: Map<String, Any>, setOnce: Boolean?) {
        val userIdentity = Identify()
        for (entry in params.entries) {
            val key = entry.key
            val value = entry.value
            when (value) {
                is String -> {
                    when {
                        setOnce == null -> throw NullPointerException()
                        setOnce -> userIdentity.setOnce(key, value)
                        else -> userIdentity.set(key, value)
                    }
                }
                is Boolean -> {
                    when {
                        setOnce == null -> throw NullPointerException()
                        setOnce -> userIdentity.setOnce(key, value)
                        else -> userIdentity.set(key, value)
                    }
                }
                is Int -> {
                    when {
                        setOnce == null -> throw NullPointerException()
                        setOnce -> userIdentity.setOnce(key, value)
                        else -> userIdentity.set(key, value)
                    }
                }
            }
        }
        amplitude.identify(userIdentity, true)
    }

    fun trackRecordingStopped(mode: String?, reason: String?, streamID: String?, averageUploadSpeed: Int?, moduleId: String?, levelId: String?, exerciseId: String?, sentence: String?) {
        try {
            val params = JSONObject()
            params.put("Reason", reason)
            params.put("Mode", mode)
            if (!StringUtils.isNullOrEmpty(streamID)) {
                params.put("Stream ID", streamID)

                // A value of -1 means no measurement, and this property is then left out. A null
                // value also stores nothing, because put with null removes the key. The speed is
                // recorded only together with a non-empty stream ID.
                if (averageUploadSpeed == null || averageUploadSpeed != -1) {
                    params.put("Average Upload Speed", averageUploadSpeed)
                }
            }
            if (!StringUtils.isNullOrEmpty(moduleId)) {
                params.put("Module Id", moduleId)
            }
            if (!StringUtils.isNullOrEmpty(levelId)) {
                params.put("Level Id", levelId)
            }
            if (!StringUtils.isNullOrEmpty(exerciseId)) {
                params.put("Exercise Id", exerciseId)
            }
            if (!StringUtils.isNullOrEmpty(sentence)) {
                params.put("Sentence", sentence)
            }
            // Network type is added to every recording-stopped event, whatever other fields were
            // present.
            params.put("Network Type", NetworkUtils.getNetworkType())
            logEventWithProperties(AnalyticsEvent.RECORDING_STOPPED, params)
        } catch (e: JSONException) {
            throw RuntimeException("Could not encode reminder values in JSON")
        }
    }

    /**
     * The remote-config filter runs before sending, so a disabled event is neither sent nor
     * written to the file log.
     */
    private fun logEventWithProperties(event: AnalyticsEvent?, properties: JSONObject, isOutOfSessionEvent: Boolean = false) {
        if (isEventTurnedOffViaFirebase(event)) {
            return
        }
        amplitude.logEvent(event.toString(), properties, isOutOfSessionEvent)
        logEventDetails(event, properties)
    }

    /**
     * Writes the event and its properties to the file log. A null event or null properties are
     * skipped one at a time, so the other is still logged.
     */
    private fun logEventDetails(event: AnalyticsEvent?, properties: JSONObject?) {
        if (event != null) {
            FileLogger.logV("Event $event")
        }
        if (properties != null) {
            FileLogger.logV("Properties ${GsonFactory.get().toJson(properties)}")
        }
    }

    // Remote config holds a JSON list of event names that must not be sent
    private fun isEventTurnedOffViaFirebase(event: AnalyticsEvent?): Boolean {
        // No remote config instance or a null event means nothing is disabled. The flag is parsed
        // again on every call, so changes to the fetched config take effect at the next event.
        val frc = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
        var isTurnedOff = false
        if (frc != null && event != null) {
            val type = object : TypeToken<List<String>>() {}.type
            val disabledEvents = frc.getString("flag_disabled_amplitude_events")
            // An empty flag string means no events are disabled. Names are compared with the
            // event's toString, so list entries must match that text exactly, including case.
            if (!StringUtils.isNullOrEmpty(disabledEvents)) {
                val eventList = GsonFactory.fromJson(disabledEvents, type) as List<String>?
                if (!ListUtils.isNullOrEmpty(eventList) && eventList != null && eventList.contains(event.toString())) {
                    isTurnedOff = true
                }
            }
        }
        return isTurnedOff
    }

}
