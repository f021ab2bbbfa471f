package com.syvinor.shake.internal.domain.models.deviceinfo

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.Process
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.WindowMetrics

import com.syvinor.shake.internal.DebugModeLogger
import com.syvinor.shake.internal.domain.models.Permission
import com.syvinor.shake.internal.PermissionUtils
import com.syvinor.shake.internal.LocaleTags

import java.util.Locale
import java.util.TimeZone

internal class DeviceInfo(private val context: Context) {

    private val activityManager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private val packageManager: PackageManager = context.packageManager

    private val windowManager =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val powerManager = context
        .getSystemService(Context.POWER_SERVICE) as PowerManager

    val appUsedMemory: Long
        get() {
            val memInfo = activityManager?.getProcessMemoryInfo(intArrayOf(Process.myPid()))
            var usedMemInBytes = 0
            if (memInfo != null) {
                for (i in memInfo) {
                    // Each pass overwrites rather than adds, so only the last entry counts; with a
                    // single pid requested there is one entry. The values are in kB, so dividing
                    // by 1024 gives MB, and integer division truncates, for example 2047 kB gives
                    // 1.
                    usedMemInBytes = i.totalPrivateDirty + i.totalPrivateClean
                }
            }
            return (usedMemInBytes / 1024).toLong()
        }

    val appVersion: String
        get() = try {
            packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }.let {
            // A blank or missing versionName, or a failed lookup, falls back to "1.0.0", so this
            // property never returns an empty string.
            if (it.trim() == "") {
                "1.0.0"
            } else {
                it
            }
        }

    val authentication: Int
        get() {
            val kgm = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // This reports 1 when a PIN, pattern or password is set, and 0 otherwise.
            return if (kgm.isKeyguardSecure) 1 else 0
        }

    val availableDiskSpace: Long
        get() {
            val stat = StatFs(Environment.getExternalStorageDirectory().absolutePath)
            // This is the total size of the volume, not the free space. Example: 1,000,000 blocks
            // of 4096 bytes is 4,096,000,000 bytes, which is 3906 MB.
            return stat.blockCountLong * stat.blockSizeLong / 1048576
        }

    val availableMemory: Long
        get() {
            val outMemInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(outMemInfo)
            return (outMemInfo.totalMem / 1048576).toLong()
        }

    val batteryLevel: Float
        get() {
            val ifilter: IntentFilter = IntentFilter(
                Intent.ACTION_BATTERY_CHANGED
            )
            val batteryStatus: Intent? = context.registerReceiver(null, ifilter)

            var level = 0
            var scale = 0
            if (batteryStatus != null) {
                level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            }

            // Both extras default to -1 and stay 0 when no sticky broadcast arrives, so the result
            // can be -1/-1 = 1.0 or 0/0 = NaN rather than a fraction. Example: level 45, scale 100
            // gives 0.45.
            return level.toFloat() / scale
        }

    val batteryStatus: Int
        get() {
            val ifilter = IntentFilter(
                Intent.ACTION_BATTERY_CHANGED
            )
            val batteryStatus = context.registerReceiver(null, ifilter)
            // With no sticky broadcast this returns 0, which is distinct from
            // BATTERY_STATUS_UNKNOWN.
            return batteryStatus?.getIntExtra(
                BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN
            ) ?: 0
        }

    val buildVersion: String
        get() = try {
@Suppress("DEPRECATION")
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            // longVersionCode includes the major version in its upper 32 bits, so on P and above
            // it can differ from the older versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
packageInfo.versionCode
            }.toString()
        } catch (e: Exception) {
DebugModeLogger.log("Failed retrieving build version", e)
            "0"
        }

    val density: Int
        get() = context.resources.displayMetrics.densityDpi

    val device: String
        get() = Build.MANUFACTURER + " " + Build.MODEL

    val fontScale: Float
        get() = context.resources.configuration.fontScale

    val freeDiskSpace: Long
        get() {
            val stat = StatFs(Environment.getExternalStorageDirectory().absolutePath)
            // This counts only the blocks available to the app, so it can be lower than the raw
            // free space on the volume.
            return stat.availableBlocksLong * stat.blockSizeLong / 1048576
        }

    val locale: String
        get() = LocaleTags.getLanguageTag(Locale.getDefault())

    val networkType: String
        get() {
            val network = connectivityManager.activeNetwork
            network ?: return NetworkType.OFFLINE.value
            
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            capabilities ?: return NetworkType.OFFLINE.value

            return when {
                // Wi-Fi is checked before cellular, so a network carrying both transports reports
                // WIFI.
                capabilities.hasTransport(TRANSPORT_WIFI) -> NetworkType.WIFI.value
                // cellular connections are reported as "0"
                capabilities.hasTransport(TRANSPORT_CELLULAR) -> "0"
                else -> NetworkType.OFFLINE.value
            }
        }

    val nfcStatus: Int
        get() {
            val nfcManager: NfcManager =
                context.getSystemService(Context.NFC_SERVICE) as NfcManager

            val nfc: NfcAdapter? = nfcManager.defaultAdapter
            return when {
                // nfc not supported
                nfc == null -> NFC_STATUS_NOT_SUPPORTED

                // nfc supported & turned on
                nfc.isEnabled -> NFC_STATUS_ENABLED

                // nfc supported & turned off
                !nfc.isEnabled -> NFC_STATUS_DISABLED

                // default
                else -> NFC_STATUS_NOT_SUPPORTED
            }
        }

    val OS: String
        get() = "Android"

    val OSVersion: String
        get() = Build.VERSION.RELEASE

    val orientation: Int
        get() = windowManager.defaultDisplay.rotation

    val packageName: String
        get() = context.packageName

    val permissions: ArrayList<Permission>
        get() {
            return PermissionUtils.getDangerousPermissions(context)
        }

    val platform: String
        get() = "Android"

    @Suppress("DEPRECATION")
    val SSID: String
        get() {
            val ssid: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

                val transportInfo =
                    if (networkCapabilities?.hasTransport(TRANSPORT_WIFI) == true) {
                        // transportInfo is only cast when the active network has Wi-Fi transport;
                        // on any other transport, or when there is no network, the result is "".
                        networkCapabilities.transportInfo as? WifiInfo
                    } else {
                        null
                    }

                ssid = transportInfo?.ssid ?: ""
            } else {
                ssid = wifiManager.connectionInfo.ssid
            }

            // Android reports this placeholder when the SSID cannot be read, for example without
            // location permission, and it is mapped to "" so it cannot be mistaken for a real
            // network name.
            if (UNKNOWN_SSID == ssid) {
                return ""
            }

            // A readable SSID is returned wrapped in double quotes, which are stripped here. Note
            // that a quote character inside the name is removed as well.
            return ssid.replace("\"", "")
        }

    val screenHeight: String
        get() {
            // Display.getRealX was deprecated in API 30/R
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                windowMetrics.bounds.height().toString()
            } else {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Before R, getMetrics excludes the navigation bar, so its height is added back to
                // get the full screen height. screenWidth gets no such correction.
                if (hasNavBar()) {
                    (displayMetrics.heightPixels + getNavigationBarHeight(
                        windowManager
                    )).toString()
                } else {
                    displayMetrics.heightPixels.toString()
                }
            }
        }

    val screenWidth: String
        get() {
            // Display.getRealX was deprecated in API 30/R
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                return windowMetrics.bounds.width().toString()
            } else {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                return displayMetrics.widthPixels.toString()
            }
        }

    val timeZone: String
        get() = TimeZone.getDefault().id

    val usedDiskSpace: Long
        get() = availableDiskSpace - freeDiskSpace

    val usedMemory: Double
        get() {
            val outMemInfo = ActivityManager.MemoryInfo()
            // This throws if the activity service lookup yielded null, unlike availableMemory,
            // which then reports 0.
            activityManager!!.getMemoryInfo(outMemInfo)
            // Both values are truncated to whole MB before subtracting, so the result is a whole
            // number. Example: total 3900 MB and available 1200 MB give 2700.0.
            val availMem = outMemInfo.availMem / 1048576L
            val totalMem = outMemInfo.totalMem / 1048576L
            return (totalMem - availMem).toDouble()
        }

    val isPowerSaveModeEnabled: Boolean
        get() = powerManager.isPowerSaveMode

    private fun getNavigationBarHeight(windowManager: WindowManager): Int {
        var displayHeight = 0
        var usableHeight = 0
        val metrics = DisplayMetrics()

        windowManager.defaultDisplay.getMetrics(metrics)
        usableHeight = metrics.heightPixels

        windowManager.defaultDisplay.getRealMetrics(metrics)
        displayHeight = metrics.heightPixels

        // The real height minus the usable height gives the bar size. Example: 2340 minus 2210
        // gives 130. A non-positive difference, such as a bar drawn at the side, yields 0.
        if (displayHeight > usableHeight) {
            return displayHeight - usableHeight
        } else {
            return 0
        }
    }

    @SuppressLint("DiscouragedApi")
    private fun hasNavBar(): Boolean {
        val id = context.resources
            .getIdentifier("config_showNavigationBar", "bool", "android")
        // An id of 0 means the framework resource does not exist, and it must not be passed to
        // getBoolean, which would throw.
        return id > 0 && context.resources.getBoolean(id)
    }

    companion object {
        private const val UNKNOWN_SSID = "<unknown ssid>"
        /**
         * These codes are reported by nfcStatus; an absent adapter maps to 0.
         */
        private const val NFC_STATUS_NOT_SUPPORTED = 0
        private const val NFC_STATUS_ENABLED = 1
        private const val NFC_STATUS_DISABLED = 2
    }
}
