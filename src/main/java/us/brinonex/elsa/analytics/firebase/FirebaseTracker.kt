package us.brinonex.elsa.analytics.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * A null context leaves firebaseAnalytics null, and every method then does nothing.
 */
class FirebaseTracker(context: Context?) {

    private val firebaseAnalytics: FirebaseAnalytics?
    private val loggedEvents: List<AnalyticsEvent> = buildLoggedEvents()
    private val allowedParams: Map<AnalyticsEvent, List<String>> = buildAllowedParams()

    init {
        firebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
    }

    // Only events with a parameter list are filtered; everything else passes.
    private fun isAllowedParam(event: AnalyticsEvent?, param: String?): Boolean {
        return when {
            event == null -> true
            param == null -> true
            !allowedParams.containsKey(event) -> true
            else -> {
                // The key is already known to be present here, so the null branch is not reached.
                val allowedList = if (allowedParams.containsKey(event)) allowedParams[event] else null
                // An empty list for an event is treated like no list and allows every param.
                if (ListUtils.isNullOrEmpty(allowedList)) true
                else allowedList?.contains(param) ?: false
            }
        }
    }

    /**
     * Only events in loggedEvents are sent. Keys are filtered against the allow-list before they
     * are normalized, so allow-list entries use the raw key spelling, e.g. "Question Id".
     */
    fun recordEventWithParams(event: AnalyticsEvent?, params: Map<String, Any?>) {
        if (loggedEvents.contains(event) && firebaseAnalytics != null) {
            val normalizer = EventNormalizer()
            val firebaseEventName: String = normalizer.normalizeAnalyticEvent(event) ?: return
            try {
                val paramBundle = Bundle()
                for ((key, value) in params) {
                    // Stops at 25 params. Map iteration order decides which ones are kept.
                    if (paramBundle.size() >= 25) {
                        break
                    }

                    // A rejected key does not count toward the 25.
                    if (!isAllowedParam(event, key)) continue

                    val normalizedKey = normalizer.normalize(key)
                    // Keys that normalize to empty, such as "", are dropped.
                    if (StringUtils.isNullOrEmpty(normalizedKey)) continue

                    // Values of any other type, including null, are skipped silently.
                    when (value) {
                        is String -> paramBundle.putString(normalizedKey, value)
                        is Boolean -> paramBundle.putBoolean(normalizedKey, value)
                        is Int -> paramBundle.putInt(normalizedKey, value)
                        is Float -> paramBundle.putFloat(normalizedKey, value)
                        is Double -> paramBundle.putDouble(normalizedKey, value)
                        is Long -> paramBundle.putLong(normalizedKey, value)
                    }
                }
                // Any exception from building the bundle or logging is swallowed, so analytics
                // failures never reach the caller.
                firebaseAnalytics.logEvent(firebaseEventName, paramBundle)
            } catch (e: Exception) {
            }
        }
    }

    fun setCustomUserProperty(key: String?, property: String?) {
        val firebaseAnalytics = this.firebaseAnalytics ?: return
        // The key is normalized, the value is passed as is. A null or empty key becomes "", which
        // is still set.
        val normalizedKey = EventNormalizer().normalizeUserProperty(key) ?: return
        firebaseAnalytics.setUserProperty(normalizedKey, property)
    }

    fun setUserProperties(userId: String?) {
        val firebaseAnalytics = this.firebaseAnalytics ?: return
        firebaseAnalytics.setUserId(userId)
        // Records the environment mode on every user, so non-production data can be filtered out.
        firebaseAnalytics.setUserProperty("environment", AppConfig.APP_ENV_MODE.toString())
    }

    /** Sets the signed-in user's id on Firebase Analytics after a sign-in or sign-up; no id, nothing. */
    fun sync() {
        val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
        val userId = preference?.userProfile?.userId
        if (!userId.isNullOrEmpty()) {
            setUserProperties(userId)
        }
    }

    private fun buildLoggedEvents(): List<AnalyticsEvent> {
        val loggedEvents = ArrayList<AnalyticsEvent>()
        loggedEvents.add(AnalyticsEvent.LEVEL_START)
        loggedEvents.add(AnalyticsEvent.LEVEL_END)
        loggedEvents.add(AnalyticsEvent.LEVEL_QUIT)
        loggedEvents.add(AnalyticsEvent.QUESTION_PLAYED)
        loggedEvents.add(AnalyticsEvent.ON_ASSESSMENT_GAME_FINISHED)
        loggedEvents.add(AnalyticsEvent.PROMO_CODE_REDEMPTION_SUCCESSFUL)
        return loggedEvents
    }

    /**
     * Only QUESTION_PLAYED has a param allow-list. Keys must match these strings exactly,
     * including case and spaces.
     */
    private fun buildAllowedParams(): Map<AnalyticsEvent, List<String>> {
        val allowedParams = HashMap<AnalyticsEvent, List<String>>()

        val questionPlayedParams = ArrayList<String>()
        questionPlayedParams.add("Question")
        questionPlayedParams.add("Number Of Try")
        questionPlayedParams.add("Question Id")
        questionPlayedParams.add("Level Id")
        questionPlayedParams.add("Module Id")
        questionPlayedParams.add("Game Type")
        questionPlayedParams.add("Question Type")
        questionPlayedParams.add("User Playback Count")
        questionPlayedParams.add("Next Action")
        questionPlayedParams.add("Translation Played Count")
        questionPlayedParams.add("Highest NS Exercise")
        questionPlayedParams.add("Highest ONS Exercise")
        questionPlayedParams.add("Highest Score")
        questionPlayedParams.add("Favorite Added")
        questionPlayedParams.add("Avg SNR")
        questionPlayedParams.add("Avg Norm Response Time")
        questionPlayedParams.add("Auto Hint Played Count")
        questionPlayedParams.add("Hint Played Count")
        questionPlayedParams.add("Auto Hint Seen Count")
        questionPlayedParams.add("Hint Seen Count")
        questionPlayedParams.add("Network Type")
        questionPlayedParams.add("Number Of Timeout")
        questionPlayedParams.add("Native Speaker Play Count")
        questionPlayedParams.add("Has Manual Feedback")
        questionPlayedParams.add("Feedback")

        allowedParams[AnalyticsEvent.QUESTION_PLAYED] = questionPlayedParams
        return allowedParams
    }
}
