/*
 * Records one analytics event per share target the user picks. The event holds the picked app's
 * package name as Channel, plus each non-empty string extra copied under a readable key. A share
 * tagged as the raffle task also notifies the raffle helper. No event is recorded when no tracker
 * is registered in the global context.
 */
package us.brinonex.elsa.screens.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.level.raffle.RaffleEventHelper
import us.brinonex.elsa.utils.StringUtils

/**
 * Told by the share chooser which app the user picked; records the share with the extras the
 * sharing screen put on the intent.
 */
class ApplicationSelectorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // This is null when no chosen component comes with the intent, and the Channel key is then
        // left out.
        val component: ComponentName? = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)
        val params = HashMap<String, Any>()
        component?.let { params["Channel"] = it.packageName }
        // Each extra is read under the exact key the sharing screen must use when it builds the
        // intent.
        putIfPresent(params, "REFID", intent.getStringExtra("~id"))
        putIfPresent(params, "feature", intent.getStringExtra("~feature"))
        putIfPresent(params, "Link", intent.getStringExtra("~referring_link"))
        putIfPresent(params, "Referral Reward", intent.getStringExtra("reward"))
        putIfPresent(params, "Referrer Reward", intent.getStringExtra("referrer_reward"))
        putIfPresent(params, "Friends Reward", intent.getStringExtra("freinds_reward"))
        putIfPresent(params, "Module Id", intent.getStringExtra("module_id"))

        // A missing task extra is null, does not match, and leads to no raffle call.
        if (StringUtils.equals("raffle_task_share", intent.getStringExtra("task"))) {
            // A new helper is created for each raffle share.
            RaffleEventHelper().onEventShared()
        }

        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        tracker?.recordEventWithParams(AnalyticsEvent.USER_SHARED, params)
    }

    private fun putIfPresent(params: HashMap<String, Any>, key: String, value: String?) {
        // Null and empty strings are both skipped, so the event never carries blank values.
        if (!value.isNullOrEmpty()) {
            params[key] = value
        }
    }
}
