package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.domain.models.crash.CrashThread
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeFile
import java.io.Serializable

data class ShakeReport(
    @Expose
    @SerializedName("report_type")
    var reportType: String? = null,

    @Expose
    @SerializedName("user_reported")
    var userReported: Boolean = false,

    @Expose
    @SerializedName("app_user_id")
    var userId: String? = null,

    @Expose
    @SerializedName("files")
    var remoteFiles: MutableList<RemoteShakeFile> = mutableListOf(),

    @Expose
    @SerializedName("permissions")
    var permissions: List<Permission> = mutableListOf(),

    @Expose
    @SerializedName("device")
    var device: String? = null,

    @Expose
    @SerializedName("os_version")
    var osVersion: String? = null,

    @Expose
    @SerializedName("timezone")
    var timezone: String? = null,

    @Expose
    @SerializedName("locale")
    var locale: String? = null,

    @Expose
    @SerializedName("app_version")
    var appVersion: String? = null,

    @Expose
    @SerializedName("build_version")
    var buildVersion: String? = null,

    @Expose
    @SerializedName("current_view")
    var currentView: String = "",

    @Expose
    @SerializedName(value = "metadata_")
    var metadata: Map<String, String>? = null,

    @Expose
    @SerializedName("battery_status")
    var batteryStatus: Int = 0,

    @Expose
    @SerializedName("battery_level")
    var batteryLevel: Float = 0f,

    @Expose
    @SerializedName("nfc")
    var nfcStatus: Int = 0,

    @Expose
    @SerializedName("font_scale")
    var fontScale: Float = 1f,

    @Expose
    @SerializedName("low_power_mode")
    var isLowPowerModeEnabled: Boolean = false,

    @Expose
    @SerializedName("available_memory")
    var availableMemory: Long = 0,

    @Expose
    @SerializedName("used_memory")
    var usedMemory: Double = 0.0,

    @Expose
    @SerializedName("used_application_memory")
    var usedAppMemory: Double = 0.0,

    @Expose
    @SerializedName("available_disk_space")
    var availableDiskSpace: Long = 0,

    @Expose
    @SerializedName("used_disk_space")
    var usedDiskSpace: Long = 0,

    @Expose
    @SerializedName("device_orientation")
    var orientation: Int = 0,

    @Expose
    @SerializedName("screen_density")
    var density: Int = 0,

    @Expose
    @SerializedName("screen_width")
    var screenWidth: String? = null,

    @Expose
    @SerializedName("screen_height")
    var screenHeight: String? = null,

    @Expose
    @SerializedName("network_name")
    var networkName: String = "",

    @Expose
    @SerializedName("network_type")
    var networkType: String = "",

    @Expose
    @SerializedName("authentication")
    var authentication: Int = 0,

    @Expose
    @SerializedName("screenshot_url")
    var remoteScreenshot: String? = null,

    @Expose
    @SerializedName("issue_reported_time")
    var issueReportedTime: String? = null,

    @Expose
    @SerializedName("sdk_version")
    var shakeAppVersion: String? = null,

    @Expose
    @SerializedName("blackbox")
    var blackBox: BlackBox? = null,

    @Expose
    @SerializedName("log")
    var activityHistory: ActivityHistory? = null,

    @Expose
    @SerializedName("video_url")
    var remoteVideo: String? = null,

    @Expose
    @SerializedName("tags")
    var tags: ArrayList<String> = arrayListOf<String>(),

    @Expose
    @SerializedName("threads")
    var threads: List<CrashThread>? = null,

    @Expose
    @SerializedName("cluster_id")
    var clusterId: String? = null,

    @Expose
    @SerializedName("custom_fields")
    var customFields: List<CustomField>? = null,

    @Expose
    @SerializedName("chat_message")
    var chatMessage: String? = null

) : Serializable {

    var localScreenshot: String? = null
    var localVideo: String? = null
    var stackTrace: String? = null

    // Properties declared in the body, not the constructor, are left out of the data class equals,
    // hashCode, toString and copy, so a copied report drops its local screenshot, video, stack
    // trace and files. Without @Expose they are also skipped when Gson is set to serialize only
    // exposed fields.
    var localFiles = mutableListOf<ShakeFile>()

    // Compares the stored string against each enum constant's toString, so renaming a constant or
    // overriding its toString changes the result. A null reportType always yields false.
    val isCrashReport: Boolean
        get() = reportType == ReportType.FATAL.toString() || reportType == ReportType.NON_FATAL.toString()

    val title: String
        get() {
            // The first custom field whose type is "title" wins, and later ones are ignored. The
            // result is an empty string when customFields is null or has no such entry.
            return customFields?.find { customField -> customField.type == "title" }?.value ?: ""
        }

}
