package us.brinonex.elsa.analytics.firebase

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.utils.StringUtils

/**
 * Maps event names and parameter keys to the names sent to Firebase. Null or empty input becomes
 * "", not null.
 */
class EventNormalizer {

    /**
     * An event in this map is renamed outright and bypasses the lowercase/underscore rule.
     */
    private val eventNameMap: Map<AnalyticsEvent, String> = buildEventNameMap()
    private val keyMap = buildKeyMap()

    private fun buildEventNameMap(): Map<AnalyticsEvent, String> {
        val eventNameMap = HashMap<AnalyticsEvent, String>()
        eventNameMap[AnalyticsEvent.ON_ASSESSMENT_GAME_FINISHED] = "assessment_finished"
        eventNameMap[AnalyticsEvent.PROMO_CODE_REDEMPTION_SUCCESSFUL] = "ecommerce_purchase"
        return eventNameMap
    }

    private fun buildKeyMap(): Map<String, String> {
        val keyMap = HashMap<String, String>()
        keyMap["Promo Code"] = "transaction_id"
        return keyMap
    }

    /**
     * An exact match in keyMap wins, so "Promo Code" becomes "transaction_id". Otherwise spaces
     * become underscores, e.g. "Number Of Try" becomes "number_of_try".
     */
    fun normalize(entry: String?): String? {
        if (entry.isNullOrEmpty()) {
            return ""
        }

        return if (keyMap.containsKey(entry)) keyMap[entry]
        else entry.lowercase().replace(" ".toRegex(), "_")
    }

    /**
     * Unmapped events go through normalize on their enum name, e.g. LEVEL_START becomes
     * "level_start".
     */
    fun normalizeAnalyticEvent(event: AnalyticsEvent?): String? {
        if (event == null) {
            return ""
        }

        return if (eventNameMap.containsKey(event)) eventNameMap[event]
        else normalize(event.toString())
    }

    /**
     * User property keys only have hyphens replaced. Spaces are kept, unlike normalize.
     */
    fun normalizeUserProperty(entry: String?): String? {
        if (StringUtils.isNullOrEmpty(entry)) {
            return ""
        }
        return entry?.lowercase()?.replace("\\-".toRegex(), "_")
    }
}
