/*
 * Records the word-a-day accept event with the analytics tracker registered in GlobalContext, and
 * does nothing when no tracker is registered.
 */
package us.brinonex.elsa.screens.word.a.day;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Called when the user first accepts the day's word.
 */
public class FirstTryHandler {

    public void onFirstTry() {
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker != null) {
            tracker.recordEvent(AnalyticsEvent.WORD_A_DAY_ACCEPT_BUTTON_PRESS);
        }
    }
}
