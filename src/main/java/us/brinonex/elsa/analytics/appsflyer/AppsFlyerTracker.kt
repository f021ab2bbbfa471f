package us.brinonex.elsa.analytics.appsflyer

import android.app.Application
import android.content.Context
import com.appsflyer.AppsFlyerLib
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.config.AppEnvMode
import us.brinonex.elsa.user.UserProfileType
import us.brinonex.elsa.utils.StringUtils

/**
 * Forwards a fixed allow-list of analytics events to AppsFlyer, and only when the build's
 * environment mode is PROD. A null application disables startTracking but not event recording.
 */
class AppsFlyerTracker(private val context: Context?, private val application: Application?) {

    companion object {
        /**
         * Read once when the class is first loaded, so the environment mode must be set before any
         * tracker is touched.
         */
        private val isProd = (AppConfig.APP_ENV_MODE == AppEnvMode.PROD)
        private val trackedEvents = buildTrackedEvents()

        /**
         * Only these events reach AppsFlyer. AF_COMPLETE_REGISTRATION must stay in the list, or
         * recordRegistration sends nothing.
         */
        private fun buildTrackedEvents(): List<AnalyticsEvent> {
            val events: ArrayList<AnalyticsEvent> = ArrayList()
            events.add(AnalyticsEvent.GET_ELSA_PRO_BUTTON_PRESS)
            events.add(AnalyticsEvent.HOME_SCREEN_BANNER_PRESS)
            events.add(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SHOWN)
            events.add(AnalyticsEvent.ON_PURCHASE_BUTTON_PRESS)
            events.add(AnalyticsEvent.ON_PURCHASE_SUCCESSFUL)
            events.add(AnalyticsEvent.ON_PURCHASE_FAILED)
            events.add(AnalyticsEvent.SENDING_PURCHASE_SUCCESS_REQUEST_TO_SERVER)
            events.add(AnalyticsEvent.SERVER_ACCEPTED_PURCHASE_REQUEST)
            events.add(AnalyticsEvent.SERVER_REJECTED_PURCHASE_REQUEST)
            events.add(AnalyticsEvent.AF_COMPLETE_REGISTRATION)
            return events
        }

        @JvmStatic
        val isEnabled: Boolean
            get() = isProd
    }

    private val appsFlyerLib: AppsFlyerLib = AppsFlyerLib.getInstance()

    /**
     * A null event is never in the list, so it is never tracked.
     */
    private fun isTracked(event: AnalyticsEvent?): Boolean {
        return !trackedEvents.isEmpty() && trackedEvents.contains(event)
    }

    fun recordEvent(event: AnalyticsEvent?) {
        recordEventWithParams(event, HashMap())
    }

    /**
     * The sent name is the enum name lowercased, e.g. ON_PURCHASE_FAILED becomes
     * "on_purchase_failed". Params are passed through unchanged.
     */
    fun recordEventWithParams(event: AnalyticsEvent?, params: Map<String, Any?>) {
        if (isProd && isTracked(event)) {
            event?.name?.lowercase()?.let { appsFlyerLib.trackEvent(context, it, params) }
        }
    }

    /**
     * Every profile type other than FACEBOOK_USER, including null, is reported as "email".
     */
    fun recordRegistration(userProfileType: UserProfileType?) {
        val params = hashMapOf("af_registration_method" to if (userProfileType == UserProfileType.FACEBOOK_USER) "facebook" else "email")
        recordEventWithParams(AnalyticsEvent.AF_COMPLETE_REGISTRATION, params)
    }

    /**
     * Does nothing without a non-empty user id, so the customer id is always set before tracking
     * starts.
     */
    fun startTracking(userId: String?) {
        if (isProd && application != null && !StringUtils.isNullOrEmpty(userId)) {
            appsFlyerLib.setCustomerUserId(userId)
            appsFlyerLib.startTracking(application)
        }
    }
}
