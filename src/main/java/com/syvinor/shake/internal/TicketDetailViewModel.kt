package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.launch

/**
 * Inspect screen for one report, with panels for activity history, metadata and, for crash
 * reports, the stack trace.
 */
internal class TicketDetailViewModel(
    application: Application,
    private val reportModel: ShakeReport,
    private val userRepository: GetUserUseCase?,
    private val reportFormatter: ReportFormatter?,
    private val participantRepository: SettingsStore?
) : AndroidViewModel(application) {
    private val stateLiveData = MutableLiveData<ComponentList>()
    private val isLoading = SingleLiveEvent<Boolean>()
    private val stackTraceItems = SingleLiveEvent<List<IconText>>()
    private val actionItems = SingleLiveEvent<List<PanelItem>>()
    private val metadataItems = SingleLiveEvent<List<IconText>>()

    init {
        publishState()
        startObservingReport()
    }

    private fun startObservingReport() {
        viewModelScope.launch {
            participantRepository?.execute()
        }
    }

    private fun onActivityHistoryPressed() {
        isLoading.value = true
    }

    private fun onCrashPressed() {
        stackTraceItems.value = buildStackTraceItems()
    }

    private fun onMetadataPressed() {
        viewModelScope.launch {
            metadataItems.value = fetchMetadataItems()
        }
    }

    fun getIsLoading(): SingleLiveEvent<Boolean> {
        return isLoading
    }

    fun getStackTraceItems(): SingleLiveEvent<List<IconText>> {
        return stackTraceItems
    }

    fun getActionItems(): SingleLiveEvent<List<PanelItem>> {
        return actionItems
    }

    fun getMetadataItems(): SingleLiveEvent<List<IconText>> {
        return metadataItems
    }

    fun getState(): MutableLiveData<ComponentList> {
        return stateLiveData
    }

    private fun publishState() {
        val state = ComponentList()
        state.items += HeadingComponent(R.string.shake_sdk_inspect_ticket_title)
        state.items += TextComponent(R.string.shake_sdk_inspect_ticket_subtitle)
        state.items += ItemList(buildActionItems())

        stateLiveData.value = state
    }

    private fun buildActionItems(): List<PanelItem> {
        val items = mutableListOf<PanelItem>()

        val activityHistory = reportModel.activityHistory
        val history = mutableListOf<ActivityHistoryEvent>()

        // A null activityHistory or a null category adds nothing, so the count can be zero.
        history.addAll(activityHistory?.touchEvents ?: emptyList())
        history.addAll(activityHistory?.networkRequests ?: emptyList())
        history.addAll(activityHistory?.systemEvents ?: emptyList())
        history.addAll(activityHistory?.activityEvents ?: emptyList())
        history.addAll(activityHistory?.notificationEvents ?: emptyList())
        history.addAll(activityHistory?.logEvents ?: emptyList())
        history.addAll(activityHistory?.consoleLogEvents ?: emptyList())

        // Sorting is skipped when there are fewer than two events, since there is nothing to
        // order.
        if (history.size > 1) {
            history.sortWith(TimestampComparator())
        }

        // The activity button appears only when there are events, and its prefix shows the count,
        // for example "12".
        if (history.size > 0) {
            items += PanelItem(
                iconRes = R.drawable.shake_sdk_ic_activity_history,
                titleRes = R.string.shake_sdk_inspect_ticket_activity_button,
                prefix = history.size.toString(),
                onPressed = ::onActivityHistoryPressed
            )
        }

        items += PanelItem(
            iconRes = R.drawable.shake_sdk_ic_metadata,
            titleRes = R.string.shake_sdk_inspect_ticket_metadata_button,
            onPressed = ::onMetadataPressed
        )

        // The metadata button is always shown; the crash button only for crash reports.
        if (reportModel.isCrashReport) {
            items += PanelItem(
                iconRes = R.drawable.shake_sdk_ic_crash_detected,
                titleRes = R.string.shake_sdk_inspect_ticket_crash_button,
                onPressed = ::onCrashPressed
            )
        }

        return items
    }

    private fun buildStackTraceItems(): List<IconText> {
        // A null stack trace shows as empty text.
        val stackTrace = reportModel.stackTrace ?: ""

        return arrayListOf(
            IconText(R.string.shake_sdk_activity_history_detail_crash, stackTrace)
        )
    }

    private suspend fun fetchMetadataItems(): List<IconText> {
        val gson = GsonBuilder().setPrettyPrinting().create()

        val userModel: User? = userRepository?.execute()
        val automaticallyCollectedData = reportFormatter?.buildPreviewJson(ReportFormatter.ReportParams(reportModel)) ?: ""
        val ticketMetadataValue = gson.toJson(reportModel.metadata)
        val userMetadataValue = gson.toJson(userModel?.metadata)

        // A null user or null metadata counts as empty and shows "/".
        val userMetadataNotEmpty = userModel?.metadata?.isNotEmpty() ?: false
        // Null report metadata counts as not empty, so the pretty-printed JSON of null is shown
        // rather than "/".
        val reportMetadataEmpty = reportModel.metadata?.isEmpty() ?: false

        return arrayListOf(
            IconText(R.string.shake_sdk_ticket_metadata_title, if (reportMetadataEmpty) "/" else ticketMetadataValue),
            IconText(R.string.shake_sdk_user_metadata_title, if (userMetadataNotEmpty) userMetadataValue else "/"),
            IconText(R.string.shake_sdk_automatically_collected_data_title, automaticallyCollectedData)
        )
    }

    // Orders events newest first
    class TimestampComparator : Comparator<ActivityHistoryEvent> {
        override fun compare(a: ActivityHistoryEvent, b: ActivityHistoryEvent): Int {
            // The arguments are swapped so that later timestamps sort first.
            return compareValues(b.timestamp, a.timestamp)
        }
    }
}
