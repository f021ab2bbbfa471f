package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

internal class ActivityHistoryViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val listener: ActivityHistoryLogger?,
    private val sessionManager: SettingsStore?
) : AndroidViewModel(application) {
    private val listItems = MutableLiveData<ComponentList>()
    /**
     * The detail events are single-shot, so a detail opened once is not shown again after the
     * screen is recreated.
     */
    private val systemEventDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val screenEventDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val userActionDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val networkRequestDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val customLogDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val notificationEventDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val consoleLogDetail = SingleLiveEvent<Pair<Int, ArrayList<IconText>>>()
    private val exportedFile = SingleLiveEvent<File>()
    private val pendingAction = SingleLiveEvent<Any>()
    private var userActionsEnabled = true
    private var screenEventsEnabled = true
    private var networkTrafficEnabled = true
    private var systemEventsEnabled = true
    private var notificationsEnabled = true
    private var customLogsEnabled = true
    private var consoleLogsEnabled = true
    private val events = ArrayList<ActivityHistoryEvent>()

    init {
        // The load is started before the first refresh, but it runs as a coroutine. The list does
        // not wait for it.
        loadActivityHistory()
        refreshItems()
    }

    /**
     * The order here fixes the order of the filter options on screen. Each option shows its
     * current state, and every filter starts enabled.
     */
    fun getFilterOptions(): List<FilterOption> {
        val filters = ArrayList<FilterOption>()
        filters.add(
            FilterOption(
                filterId = FILTER_USER_ACTION,
                titleResId = R.string.shake_sdk_activity_history_dialog_user_actions,
                isEnabled = userActionsEnabled
            )
        )
        filters.add(
            FilterOption(
                filterId = FILTER_SCREEN_EVENT,
                titleResId = R.string.shake_sdk_activity_history_dialog_screen_events,
                isEnabled = screenEventsEnabled
            )
        )
        filters.add(
            FilterOption(
                filterId = FILTER_NETWORK_TRAFFIC,
                titleResId = R.string.shake_sdk_activity_history_dialog_network_traffic,
                isEnabled = networkTrafficEnabled
            )
        )
        filters.add(
            FilterOption(
                filterId = FILTER_SYSTEM_EVENT,
                titleResId = R.string.shake_sdk_activity_history_dialog_system_events,
                isEnabled = systemEventsEnabled
            )
        )
        filters.add(
            FilterOption(
                filterId = FILTER_NOTIFICATION_EVENT,
                titleResId = R.string.shake_sdk_activity_history_dialog_notifications,
                isEnabled = notificationsEnabled
            )
        )
        filters.add(
            FilterOption(
                filterId = FILTER_CUSTOM_LOG,
                titleResId = R.string.shake_sdk_activity_history_dialog_custom_logs,
                isEnabled = customLogsEnabled
            )
        )
        filters.add(
            FilterOption(
                filterId = FILTER_CONSOLE_LOG,
                titleResId = R.string.shake_sdk_activity_history_dialog_console_logs,
                isEnabled = consoleLogsEnabled
            )
        )
        return filters;
    }

    fun exportActivityLog() {
        // Putting the app name and a timestamp in the name keeps exports separate within the cache
        // directory.
        val fileName =
            "${appName(getApplication())}_activity_${DateUtils.currentTimestamp()}.log"
        val file = File(getApplication<Application>().cacheDir, fileName)

        // The current filtered and sorted list is handed over, so the export contains only the
        // categories that are enabled and keeps the newest-first order.
        val writeParams = ActivityHistoryLogger.WriteParams(file.absolutePath, events)
        listener?.write(writeParams)
        // The file is reported only if it exists right after the write call. With no listener, or
        // with a write that produced nothing, no event is sent.
        if (file.exists()) {
            exportedFile.value = file
        }
    }

    fun setFilterEnabled(filterId: Int, enabled: Boolean) {
        // An unknown filter id changes nothing, but the list is still rebuilt.
        when (filterId) {
            FILTER_USER_ACTION -> userActionsEnabled = enabled
            FILTER_SCREEN_EVENT -> screenEventsEnabled = enabled
            FILTER_NETWORK_TRAFFIC -> networkTrafficEnabled = enabled
            FILTER_SYSTEM_EVENT -> systemEventsEnabled = enabled
            FILTER_NOTIFICATION_EVENT -> notificationsEnabled = enabled
            FILTER_CUSTOM_LOG -> customLogsEnabled = enabled
            FILTER_CONSOLE_LOG -> consoleLogsEnabled = enabled
        }
        // The whole list is rebuilt on every toggle. Events are re-read from the report each time,
        // and the export list is reset to match.
        refreshItems()
    }

    fun getListItems(): MutableLiveData<ComponentList> {
        return listItems
    }

    fun getSystemEventDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return systemEventDetail
    }

    fun getScreenEventDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return screenEventDetail
    }

    fun getUserActionDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return userActionDetail
    }

    fun getNetworkRequestDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return networkRequestDetail
    }

    fun getCustomLogDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return customLogDetail
    }

    fun getNotificationEventDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return notificationEventDetail
    }

    fun getConsoleLogDetail(): SingleLiveEvent<Pair<Int, ArrayList<IconText>>> {
        return consoleLogDetail
    }

    fun getExportedFile(): SingleLiveEvent<File> {
        return exportedFile
    }

    fun getPendingAction(): SingleLiveEvent<Any> {
        return pendingAction
    }

    private fun loadActivityHistory() {
        // The result is published on the main thread from within viewModelScope. Observers receive
        // it once through the single-shot event, and it may arrive after the first list has
        // already been built.
        viewModelScope.launch {
            pendingAction.value = sessionManager?.load()
        }
    }

    private fun showSystemEventDetail(event: SystemEvent?) {
        if (event != null) {
            systemEventDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_system_event,
                buildSystemEventDetails(event)
            )
        }
    }

    private fun showActivityEventDetail(event: ActivityEvent?) {
        if (event != null) {
            screenEventDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_screen_event,
                buildActivityEventDetails(event)
            )
        }
    }

    private fun showUserActionDetail(event: TouchEvent?) {
        if (event != null) {
            userActionDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_user_action,
                buildUserActionDetails(event)
            )
        }
    }

    private fun showNetworkRequestDetail(request: NetworkRequest?) {
        if (request != null) {
            networkRequestDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_network_request,
                buildNetworkRequestDetails(request)
            )
        }
    }

    private fun showCustomLogDetail(event: CustomLogEvent?) {
        if (event != null) {
            customLogDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_custom_log,
                buildCustomLogDetails(event)
            )
        }
    }

    private fun showNotificationEventDetail(event: NotificationEventResource?) {
        if (event != null) {
            notificationEventDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_notification_event,
                buildNotificationEventDetails(event)
            )
        }
    }

    private fun showConsoleLogDetail(event: ConsoleLogEvent?) {
        if (event != null) {
            consoleLogDetail.value = Pair(
                R.string.shake_sdk_activity_history_detail_console_log,
                buildConsoleLogDetails(event)
            )
        }
    }

    private fun refreshItems() {
        val components = ComponentList()
        components.items.add(HeadingComponent(R.string.shake_sdk_activity_history_screen_title))

        val activityHistory = shakeReport.activityHistory

        // Touch events without a class name are left out
        val userActions = activityHistory?.touchEvents?.filterTo(ArrayList()) { touchEvent ->
            return@filterTo touchEvent.className.isNotEmpty()
        }

        // Drops entries whose class name is blank. The filter above already removed empty names,
        // so this pass adds only names made of whitespace.
        userActions?.removeAll(touchFilter)

        // The shared list is cleared first, so each rebuild starts from scratch and never carries
        // over entries from the previous filter state.
        events.clear()
        if (userActionsEnabled) {
            // A null activity history or a null list adds nothing.
            events.addAll(userActions.orEmpty())
        }
        if (networkTrafficEnabled) {
            events.addAll(activityHistory?.networkRequests.orEmpty())
        }
        if (systemEventsEnabled) {
            events.addAll(activityHistory?.systemEvents.orEmpty())
        }
        if (screenEventsEnabled) {
            events.addAll(activityHistory?.activityEvents.orEmpty())
        }
        if (notificationsEnabled) {
            events.addAll(activityHistory?.notificationEvents.orEmpty())
        }
        if (customLogsEnabled) {
            events.addAll(activityHistory?.logEvents.orEmpty())
        }
        if (consoleLogsEnabled) {
            events.addAll(activityHistory?.consoleLogEvents.orEmpty())
        }
        // Every enabled category is merged into one list before sorting. The list is then ordered
        // by timestamp across all categories, not grouped by kind.
        events.sortWith(TimestampComparator())

        for (event in events) {
            when (event.activityHistoryEventType) {
                ActivityHistoryEvent.EventType.VIEW_CONTROLLER_HISTORY -> {
                    // Rows of this kind are added even when the cast fails. The label then starts
                    // with "null".
                    val e = event as? ActivityEvent
                    components.items.add(
                        ActionItem(
                            e?.activity + " became a top view",
                            { showActivityEventDetail(e) })
                    )
                }

                ActivityHistoryEvent.EventType.TOUCH -> {
                    val te = event as? TouchEvent
                    val className = te?.className

                    // Any class name that begins with "#SHAKE_INVOKED" gets the shake icon. The
                    // text below changes only on an exact match, so names that are longer keep the
                    // generic label.
                    val shakeIcon =
                        if (te != null && (className != null && className.startsWith("#SHAKE_INVOKED")))
                            R.drawable.shake_sdk_ic_shake
                        else R.drawable.shake_sdk_ic_user_action

                    components.items.add(
                        OptionItem(
                            if (te?.className == "#SHAKE_INVOKED") "Your ticket was ${
                                te?.property?.lowercase(Locale.getDefault())
                            }"
                            else "${te?.className} ${te?.property}",
                            shakeIcon
                        ) { showUserActionDetail(te) }
                    )
                }

                ActivityHistoryEvent.EventType.NETWORK_REQUEST -> {
                    val nr = event as? NetworkRequest
                    val statusCode = nr?.statusCode

                    // 4xx and 5xx responses are shown as errors
                    if (statusCode?.startsWith("4") == true || statusCode?.startsWith("5") == true) {
                        components.items.add(
                            StatusActionItem(
                                nr?.url ?: "",
                                nr?.statusCode ?: "",
                                R.color.shake_sdk_network_request_error_color,
                                15.5f
                            ) {
                                showNetworkRequestDetail(nr)
                            }
                        )
                    } else if (nr?.statusCode == "n/r") {
                        components.items.add(
                            StatusActionItem(
                                nr.url ?: "",
                                "ERROR",
                                R.color.shake_sdk_network_request_error_color,
                                8.5f
                            ) {
                                showNetworkRequestDetail(nr)
                            }
                        )
                    } else {
                        // Requests that cannot be cast are skipped, so no row is added for them.
                        if (nr != null) {
                            components.items.add(
                                StatusActionItem(
                                    nr.url ?: "",
                                    nr.statusCode,
                                    R.color.shake_sdk_network_request_success_color,
                                    15.5f
                                ) {
                                    showNetworkRequestDetail(nr)
                                }
                            )
                        }
                    }
                }

                ActivityHistoryEvent.EventType.NOTIFICATION -> {
                    val nt = event as? NotificationEventResource

                    nt?.let {
                        components.items.add(ItemComponent(nt.title) { showNotificationEventDetail(nt) })

                    }

                }


                ActivityHistoryEvent.EventType.SYSTEM -> {
                    val se = event as? SystemEvent
                    // A system event with no state still gets a row, with empty text.
                    components.items.add(ActionTextComponent(se?.state ?: "")
                    { showSystemEventDetail(se) })
                }

                ActivityHistoryEvent.EventType.LOG -> {
                    val le = event as? CustomLogEvent
                    le?.let {
                        components.items.add(
                            CustomLogComponent(le.message, le.level) { showCustomLogDetail(le) }
                        )
                    }
                }

                ActivityHistoryEvent.EventType.CONSOLE_LOG -> {
                    val le = event as? ConsoleLogEvent
                    le?.let {
                        components.items.add(
                            ConsoleLogComponent(
                                le.message?.split("/", limit = 2)?.get(1) ?: ""
                            ) { showConsoleLogDetail(le) }
                        )
                    }
                }

                else -> {}
            }
        }
        // The list is set through value, so this must run on the main thread. Every observer
        // receives the complete rebuilt list.
        listItems.value = components
    }

    private fun buildActivityEventDetails(event: ActivityEvent): ArrayList<IconText> {
        val timestamp = DateUtils.formatTimestamp(event.timestamp)
        val items = ArrayList<IconText>()
        items.add(IconText(R.string.shake_sdk_activity_history_screen_value, event.activity))
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    private fun buildSystemEventDetails(event: SystemEvent): ArrayList<IconText> {
        val timestamp = DateUtils.formatTimestamp(event.timestamp)
        val items = ArrayList<IconText>()
        items.add(IconText(R.string.shake_sdk_activity_history_screen_value, event.state))
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    private fun buildUserActionDetails(event: TouchEvent): ArrayList<IconText> {
        val timestamp = DateUtils.formatTimestamp(event.timestamp)
        val items = ArrayList<IconText>()
        items.add(IconText(R.string.shake_sdk_activity_history_screen_value, event.property))
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    private fun buildNetworkRequestDetails(request: NetworkRequest): ArrayList<IconText> {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val requestHeaders = gson.toJson(request.requestHeaders)
        val responseHeaders = gson.toJson(request.responseHeaders)
        val responseBody = gson.toJson(request.responseBody)
        var requestBody = gson.toJson(request.requestBody)
        // An empty or null request body is shown as "/" instead of the serialized empty value.
        // Headers and the response body get no such substitution.
        if (request.requestBody == null || request.requestBody!!.isEmpty()) {
            requestBody = "/"
        }
        // The duration is divided by 1000 for display in seconds. For example, 1500 becomes "1.5
        // s".
        val duration = request.duration / 1000f
        val timestamp = DateUtils.formatTimestamp(request.timestamp)

        val items = ArrayList<IconText>()
        items.add(IconText(R.string.shake_sdk_network_log_url_title, request.url))
        items.add(IconText(R.string.shake_sdk_network_log_method_title, request.method))
        items.add(IconText(R.string.shake_sdk_network_log_status_title, request.statusCode))
        items.add(IconText(R.string.shake_sdk_network_log_duration_title, "$duration s"))
        items.add(IconText(R.string.shake_sdk_network_log_request_body_title, requestBody))
        items.add(IconText(R.string.shake_sdk_network_log_request_headers_title, requestHeaders))
        items.add(IconText(R.string.shake_sdk_network_log_response_body_title, responseBody))
        items.add(IconText(R.string.shake_sdk_network_log_response_headers_title, responseHeaders))
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    private fun buildCustomLogDetails(event: CustomLogEvent): ArrayList<IconText> {
        val timestamp = DateUtils.formatTimestamp(event.timestamp)
        val items = ArrayList<IconText>()
        items.add(IconText(R.string.shake_sdk_activity_history_screen_value, event.message))
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    private fun buildNotificationEventDetails(event: NotificationEventResource): ArrayList<IconText> {
        val timestamp = DateUtils.formatTimestamp(event.timestamp)
        val items = ArrayList<IconText>()
        items.add(IconText(R.string.shake_sdk_activity_history_screen_value, event.title))
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    private fun buildConsoleLogDetails(event: ConsoleLogEvent): ArrayList<IconText> {
        val timestamp = DateUtils.formatTimestamp(event.timestamp)
        val items = ArrayList<IconText>()
        items.add(
            IconText(
                R.string.shake_sdk_activity_history_screen_value,
                event.message?.split("/", limit = 2)?.get(1) ?: ""
            )
        )
        items.add(IconText(R.string.shake_sdk_activity_history_screen_timestamp, timestamp))
        return items
    }

    // Newest events first
    private class TimestampComparator : Comparator<ActivityHistoryEvent> {
        override fun compare(lhs: ActivityHistoryEvent, rhs: ActivityHistoryEvent): Int {
            // The arguments are swapped so that later timestamps sort first. For example,
            // timestamps 100, 300 and 200 come out as 300, 200, 100.
            return compareValues(rhs.timestamp, lhs.timestamp)
        }
    }

    companion object {
        /**
         * These ids are the contract between getFilterOptions and setFilterEnabled. Each must stay
         * distinct.
         */
        private const val FILTER_USER_ACTION = 1
        private const val FILTER_SCREEN_EVENT = 2
        private const val FILTER_NETWORK_TRAFFIC = 3
        private const val FILTER_SYSTEM_EVENT = 4
        private const val FILTER_NOTIFICATION_EVENT = 5
        private const val FILTER_CUSTOM_LOG = 6
        private const val FILTER_CONSOLE_LOG = 7

        private val touchFilter: (TouchEvent) -> Boolean = { touchEvent ->
            touchEvent.className.isBlank()
        }
    }
}
