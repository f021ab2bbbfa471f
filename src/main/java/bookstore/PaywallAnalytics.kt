/*
 * Sends book paywall events to the app's AnalyticsTracker, with the publisher id under "Paywall
 * Id" and, for presses, the button name under "Button".
 */
package bookstore

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext

/**
 * Records what happens on a book paywall, keyed by the book's publisher.
 */
class PaywallAnalytics {
    /**
     * Looked up once per instance; when no tracker is registered, every log call does nothing.
     */
    private val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)

    fun logPaywallShown(publisherId: String?) {
        tracker?.recordEventWithParams(AnalyticsEvent.BOOK_PAYWALL_SHOWN, mapOf(PAYWALL_ID to publisherId))
    }

    fun logButtonPress(publisherId: String?, button: String) {
        tracker?.recordEventWithParams(
            AnalyticsEvent.BOOK_PAYWALL_BUTTON_PRESS,
            mapOf(PAYWALL_ID to publisherId, BUTTON to button)
        )
    }

    companion object {
        const val PAYWALL_ID = "Paywall Id"
        const val BUTTON = "Button"
    }
}
