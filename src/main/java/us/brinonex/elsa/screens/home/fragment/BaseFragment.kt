/*
 * Gives subclass fragments the analytics tracker from GlobalContext, or null when none is bound.
 */
package us.brinonex.elsa.screens.home.fragment

import androidx.fragment.app.Fragment

import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext

open class BaseFragment : Fragment() {

    fun getAnalyticsTracker(): AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
}
