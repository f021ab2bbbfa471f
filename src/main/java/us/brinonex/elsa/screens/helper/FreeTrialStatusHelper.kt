package us.brinonex.elsa.screens.helper

import java.util.concurrent.TimeUnit
import us.brinonex.elsa.firebase.model.FTUEFreeTrialConfig
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.iap.FreeTrialSubscriptionHelper
import us.brinonex.elsa.screens.iap.SubscriptionUtils

class FreeTrialStatusHelper(val prefs: Preference?) {
    val freeTrialConfig: FTUEFreeTrialConfig? = FreeTrialSubscriptionHelper.getProPopupInfoV4()

    init {
        val freeTrialStatus = prefs?.freeTrialStatus
        if (freeTrialStatus?.isEnabled == true) {
            // A pro user or a config with no positive days left switches the stored trial off
            // before any end time is computed.
            if (SubscriptionUtils.isElsaPro() || (freeTrialConfig?.daysToEnd ?: 0) <= 0) {
                freeTrialStatus.isEnabled = false
                prefs?.freeTrialStatus = freeTrialStatus
            }
            // An end time of zero means none was computed yet, so it is derived once and then kept
            // in preferences.
            if (freeTrialStatus?.isEnabled == true && freeTrialStatus.durationTimeMillis == 0L) {
                // The trial counts from account creation when that time is known, otherwise from
                // now.
                val startTime = if (freeTrialStatus == null || freeTrialStatus.userCreatedTimeMillis == 0L) {
                    System.currentTimeMillis()
                } else {
                    freeTrialStatus.userCreatedTimeMillis
                }
                // For example a start of 0 ms plus 3 days gives an end of 259200000 ms.
                val endTime = startTime + TimeUnit.DAYS.toMillis(freeTrialConfig?.daysToEnd?.toLong() ?: 0L)
                freeTrialStatus?.durationTimeMillis = endTime
                // A trial with one second or less remaining is treated as already over.
                if (endTime - System.currentTimeMillis() <= 1000) {
                    freeTrialStatus?.isEnabled = false
                }
                prefs?.freeTrialStatus = freeTrialStatus
            }
        }
    }

    fun getTimeDifference(): Long {
        return prefs?.freeTrialStatus?.let {
            // Negative once the end time has passed; zero when there are no preferences or no
            // stored status.
            it.durationTimeMillis - System.currentTimeMillis()
        } ?: 0L
    }

    fun isActive(): Boolean {
        val freeTrialStatus = prefs?.freeTrialStatus
        if (freeTrialStatus?.isEnabled == true) {
            if (SubscriptionUtils.isElsaPro()) {
                return false
            }
            // The same one second margin as the init block, so a nearly expired trial is not
            // reported as active.
            if (freeTrialStatus.durationTimeMillis - System.currentTimeMillis() > 1000) {
                return true
            } else {
                // Expiry is written back so later checks skip the time comparison.
                freeTrialStatus.isEnabled = false
                prefs?.freeTrialStatus = freeTrialStatus
                return false
            }
        }
        return false
    }

    fun onTimerFinish() {
        val freeTrialStatus = prefs?.freeTrialStatus
        freeTrialStatus?.isEnabled = false
        prefs?.freeTrialStatus = freeTrialStatus
    }

    fun showFreeTrialOnKey2(): Boolean {
        // Both the config flag and a still active trial are required.
        return freeTrialConfig?.replaceKey2 == true && isActive()
    }
}
