package us.brinonex.elsa.analytics

import kotlin.jvm.JvmOverloads
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

class ServerRequestEventTracker @JvmOverloads constructor(
    private val method: String,
    private val endpoint: String,
    var extraParams: Map<String, Any>? = HashMap()
) {
    private var startTime: Long = 0
    /**
     * The tracker is looked up once, at construction. If it is null then, this instance never
     * records any event.
     */
    private val analyticsTracker: AnalyticsTracker? =
        GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) as AnalyticsTracker?

    fun setExtaParams(extraParams: Map<String, Any>) {
        this.extraParams = extraParams
    }

    @JvmOverloads
    fun onFinish(status: String = "OK", reason: String? = "", returnCode: Int = -1) {
        if (analyticsTracker != null) {
            // If onStart was never called, startTime is still 0, so the response time becomes the
            // full current epoch milliseconds.
            val responseTime = System.currentTimeMillis() - startTime
            val map: MutableMap<String, Any> = HashMap()
            if (!StringUtils.isNullOrEmpty(method)) {
                map["Method"] = method
            }
            if (!StringUtils.isNullOrEmpty(endpoint)) {
                map["Endpoint"] = endpoint
            }
            if (!StringUtils.isNullOrEmpty(status)) {
                map["Status"] = status
            }
            if (!StringUtils.isNullOrEmpty(reason)) {
                map["Reason"] = reason!!
            }
            // -1 is the default and means no return code, so that value is never reported.
            if (returnCode != -1) {
                map["Return Code"] = returnCode
            }
            map["Response Time"] = responseTime
            map["Network Type"] = NetworkUtils.getNetworkType()
            // Extra params are copied last, so a key such as "Status" or "Endpoint" overrides the
            // value set above.
            if (!extraParams.isNullOrEmpty()) {
                for (extraParam in extraParams!!) {
                    map[extraParam.key] = extraParam.value
                }
            }
            analyticsTracker.recordEventWithParams(AnalyticsEvent.SERVER_REQUEST_FINISH, map)
        }
    }

    @JvmOverloads
    fun onStart(startTrackEvent: Boolean = true) {
        // The start time is recorded even when no start event is sent, so that onFinish can still
        // measure the response time.
        startTime = System.currentTimeMillis()
        if (startTrackEvent) {
            if (analyticsTracker != null) {
                val map: MutableMap<String, Any> = HashMap()
                if (!StringUtils.isNullOrEmpty(method)) {
                    map["Method"] = method
                }
                if (!StringUtils.isNullOrEmpty(endpoint)) {
                    map["Endpoint"] = endpoint
                }
                map["Network Type"] = NetworkUtils.getNetworkType()
                if (!extraParams.isNullOrEmpty()) {
                    for (extraParam in extraParams!!) {
                        map[extraParam.key] = extraParam.value
                    }
                }
                analyticsTracker.recordEventWithParams(AnalyticsEvent.SERVER_REQUEST_START, map)
            }
        }
    }
}
