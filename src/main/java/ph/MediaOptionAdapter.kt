/*
 * Array adapter of referral sources for the how-did-you-hear question. Each row shows the option's
 * text and gets a click listener. A click stores the option's value in preferences, records the
 * answered-question event with the onboarding version and ends the activity with OK. Preferences
 * and tracker are fetched on each click and skipped when absent.
 */
package ph

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.onboarding.OnBoardingVersion
import us.brinonex.elsa.screens.onboarding.ReferralSource

/**
 * Rows of the places a user may have heard of the app; tapping one saves it as the user's
 * referral source, reports the answer and closes the question screen.
 */
class MediaOptionAdapter(private val activity: Activity, private val resource: Int,
                         private val options: List<ReferralSource>, private val isWebUser: Boolean?) :
    ArrayAdapter<ReferralSource>(activity, resource, options) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is; only its text and listener are replaced.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val option = options[position]
        view.findViewById<TextView>(R.id.tv_option).setText(option.stringId)
        // The listener is set on every bind, so a recycled row answers with the option it now
        // shows, not the one it was inflated for.
        view.setOnClickListener { onOptionChosen(option) }
        return view
    }

    private fun onOptionChosen(option: ReferralSource) {
        GlobalContext.get<Preference>(GlobalContext.PREFS)?.setReferralSource(option.value)

        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        tracker?.let {
            val params = HashMap<String, Any?>()
            params["Question"] = "How Did You Hear About Elsa"
            params["Answer"] = option.value
            params["Screen ID"] = "howdidyouhearaboutELSA"
            // A null isWebUser counts as not a web user and gives the legacy version.
            params["Onboarding Version"] =
                if (isWebUser == true) OnBoardingVersion.current() else OnBoardingVersion.legacy()
            it.recordEventWithParams(AnalyticsEvent.ONBOARDING_QUESTION_ANSWERED, params)
        }

        // The caller receives RESULT_OK only after the preference and the event have been written.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
