package app.core.common.analytics

/**
 * The app's analytics tracker under the name older screens import it by.
 */
typealias Analytics = us.brinonex.elsa.analytics.AnalyticsTracker
