package com.syvinor.shake.internal

import android.content.Context

import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.deviceinfo.NetworkType

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Builds a pretty-printed JSON preview of a report with localized labels as keys.
 */
internal class ReportFormatter(
    private val context: Context,
    private val networkMapper: NetworkInfoMapper,
) : BaseUseCase<ReportFormatter.Params, String>() {

    data class Params(
        val shakeReport: ShakeReport,
    )

    /** What the ticket detail calls for its collected data. */
    fun buildPreviewJson(params: Params?): String = execute(params)

    companion object {
        /** The params for one report's preview. */
        fun ReportParams(shakeReport: ShakeReport) = Params(shakeReport)
    }

    override fun execute(params: Params?): String {
        /**
         * A missing report produces an empty string, not an empty JSON object.
         */
        val report = params?.shakeReport ?: return ""

        val previewMap = buildPreviewMap(
            shakeReport = report,
        )
        return GsonBuilder().setPrettyPrinting().create().toJson(previewMap)
    }

    private fun buildPreviewMap(
        shakeReport: ShakeReport,
    ): Map<String, String> {
        // A linked map keeps insertion order, so the preview fields appear in the order added
        // below.
        val map = linkedMapOf<String, String>()

        // Labels that resolve to the same text would overwrite one another, since they are map
        // keys.
        map[context.getString(R.string.shake_sdk_inspect_ticket_os)] = formatOs(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_app_version)] = formatAppVersion(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_device)] = formatDevice(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_locale)] = formatLocale(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_used_memory)] = formatUsedMemory(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_used_storage)] = formatUsedStorage(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_resolution)] = formatResolution(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_network)] = formatNetwork(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_current_view)] = formatCurrentView(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_granted_permissions)] = formatPermissions(shakeReport)
        map[context.getString(R.string.shake_sdk_inspect_ticket_shake_sdk_version)] = formatShakeAppVersion(shakeReport)

        return map
    }

    /**
     * Turns a locale like en_US into en-US.
     */
    private fun formatLocale(shakeReport: ShakeReport) =
        shakeReport.locale?.replace("_", "-")
            ?: context.getString(R.string.shake_sdk_inspect_ticket_unknown)

    private fun formatNetwork(shakeReport: ShakeReport): String {
        // Any network type the mapper recognises as a provider is shown as cellular before the
        // wifi check runs.
        val networkProvider = networkMapper.map(shakeReport.networkType)
        if (networkProvider != null) {
            return context.getString(R.string.shake_sdk_inspect_ticket_network_cellular_placeholder)
        }

        val type = shakeReport.networkType.lowercase()
        // Everything that is neither a mapped provider nor wifi is reported as offline.
        return if (type == NetworkType.WIFI.value) {
            context.getString(R.string.shake_sdk_inspect_ticket_network_wifi_placeholder)
        } else {
            context.getString(R.string.shake_sdk_inspect_ticket_network_offline)
        }
    }

    private fun formatPermissions(shakeReport: ShakeReport): String {
        val permissions = shakeReport.permissions
            .filter { it.isGranted }
            .joinToString(", ", transform = TouchEventFilter.Companion::permissionNameMapper)

        // Capitalises only the first permission in the joined list; an empty list stays empty.
        return permissions.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
        }
    }

    private fun formatResolution(shakeReport: ShakeReport): String {
        // Height is passed before width, so the placeholder receives arguments in that order.
        return context.getString(
            R.string.shake_sdk_inspect_ticket_resolution_placeholder,
            shakeReport.screenHeight,
            shakeReport.screenWidth,
        )
    }

    private fun formatUsedStorage(shakeReport: ShakeReport): String {
        // Example: 30 used of 120 available gives 25. The result is truncated, and zero available
        // space gives a double divided by zero, which the Int conversion clamps rather than
        // throwing.
        val usedStoragePercentage = (shakeReport.usedDiskSpace / shakeReport.availableDiskSpace.toDouble() * 100).toInt()

        return context.getString(
            R.string.shake_sdk_inspect_ticket_used_storage_placeholder,
            usedStoragePercentage,
            shakeReport.usedDiskSpace / 1024f,
            shakeReport.availableDiskSpace / 1024f,
        )
    }

    private fun formatUsedMemory(shakeReport: ShakeReport): String {
        // Rounded rather than truncated, unlike the storage percentage.
        val usedMemoryPercentage = shakeReport.usedMemory / shakeReport.availableMemory * 100
        return context.getString(
            R.string.shake_sdk_inspect_ticket_used_memory_placeholder,
            usedMemoryPercentage.roundToInt(),
            shakeReport.usedMemory.toInt(),
            shakeReport.availableMemory.toInt(),
        )
    }

    private fun formatCurrentView(shakeReport: ShakeReport) = shakeReport.currentView

    private fun formatDevice(shakeReport: ShakeReport) = shakeReport.device
        ?: context.getString(R.string.shake_sdk_inspect_ticket_unknown)

    private fun formatAppVersion(shakeReport: ShakeReport) = context.getString(
        R.string.shake_sdk_inspect_ticket_app_version_placeholder,
        shakeReport.appVersion,
        shakeReport.buildVersion,
    )

    private fun formatOs(shakeReport: ShakeReport) = context.getString(
        R.string.shake_sdk_inspect_ticket_os_placeholder,
        "Android",
        shakeReport.osVersion,
    )

    private fun formatShakeAppVersion(shakeReport: ShakeReport) = shakeReport.shakeAppVersion
        ?: context.getString(R.string.shake_sdk_inspect_ticket_unknown)
}
