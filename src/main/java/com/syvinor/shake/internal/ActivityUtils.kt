package com.syvinor.shake.internal

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.syvinor.shake.ui.ChatLauncherActivity
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.ui.permissions.RequestPermissionActivity

internal object ActivityUtils {

    @JvmStatic
    fun isChatLauncherActivity(activity: Activity?): Boolean {
        return activity?.localClassName == ChatLauncherActivity::class.java.name
    }

    @JvmStatic
    fun isRequestPermissionActivity(activity: Activity?): Boolean {
        return activity?.localClassName == RequestPermissionActivity::class.java.name
    }

    @JvmStatic
    fun isShakeActivity(activity: Activity?): Boolean {
        return activity?.localClassName == ShakeActivity::class.java.name
    }

    fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                " You don't have any browser to open the web page",
                Toast.LENGTH_LONG
            ).show()
            Logger.error("No browser installed on the device.", e)
        }
    }

    @JvmStatic
    fun isOutsideShakeScreens(activity: Activity?): Boolean {
        return !isShakeActivity(activity) && !isChatLauncherActivity(activity) && !isRequestPermissionActivity(
            activity
        )
    }

    /** A Shake screen, which the SDK leaves out of its own tracking. */
    @JvmStatic
    fun isExcluded(activity: Activity?): Boolean = !isOutsideShakeScreens(activity)

    @JvmStatic
    fun shouldTrackTouches(activity: Activity?): Boolean = isOutsideShakeScreens(activity)

    @JvmStatic
    fun openLink(context: Context, url: String) = openUrl(context, url)

    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

}

internal fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
    ActivityUtils.isServiceRunning(context, serviceClass)
