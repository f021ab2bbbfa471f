/*
 * Backs the telephone onboarding question. getTexts parses the screen texts from a remote-config
 * JSON string, and isInvalidPhone checks the entered number. save records the answer in
 * preferences and analytics, and prepare marks onboarding finished in the stored status. All state
 * lives in the app's preferences and tracker, reached through GlobalContext, and each step is
 * skipped when these are absent.
 */
package nh

import android.util.Patterns

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus

/**
 * The telephone question: its texts from the remote config, the check of the number and where an
 * answer is kept.
 */
class FtueTelephoneHelper {

    /**
     * String resource names for the screen's texts; a missing one leaves the screen's own text.
     */
    class Texts(val title: String?, val nameHint: String?, val phoneHint: String?, val nextButton: String?)

    /**
     * A number is valid when it reads as a phone number and holds from 7 to 15 digits.
     */
    fun isInvalidPhone(phone: String): Boolean {
        /**
         * Digits are counted anywhere in the text, so separators don't count: "555-1234" has 7
         * digits, which is the minimum.
         */
        val digits = phone.count { it.isDigit() }
        return !Patterns.PHONE.matcher(phone).matches() || digits < MIN_DIGITS || digits > MAX_DIGITS
    }

    /**
     * Marks the number as given, so the phone survey is not offered again, and sends the answer
     * as a survey submission.
     */
    fun save(phone: String, name: String, isFtue: Boolean) {
        // The flag is set before the event, even when no tracker is present.
        GlobalContext.get<Preference>(GlobalContext.PREFS)?.updateUserSubmittedPhoneNumber(true)

        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        tracker?.let {
            val params = HashMap<String, Any?>()
            params["Answer Type"] = "phone"
            params["Answer"] = phone
            params["Name"] = name
            // "FTUE" when the question is asked during onboarding, "Profile" otherwise.
            params["From"] = if (isFtue) "FTUE" else "Profile"
            it.recordEventWithParams(AnalyticsEvent.SURVEY_SUBMIT, params)
        }
    }

    companion object {
        private const val MIN_DIGITS = 7
        private const val MAX_DIGITS = 15

        @JvmStatic
        fun getTexts(key: String): Texts? {
            val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            // Null when there is no remote config. Otherwise the string under the key is parsed
            // into Texts.
            val json = remoteConfig?.getString(key)
            return GsonFactory.fromJson(json, Texts::class.java) as Texts?
        }

        /**
         * Leaving the telephone question ends the first-time onboarding.
         */
        @JvmStatic
        fun prepare() {
            // Without preferences nothing is stored.
            val prefs: Preference = GlobalContext.get(GlobalContext.PREFS) ?: return
            // With no stored status, the default status is the one extended.
            val status = prefs.onBoardingUserStatus ?: OnBoardingUserStatus.getDefault()
            // The status is rebuilt with the fourth argument set to true and the rest copied from
            // the old status.
            val finished = OnBoardingUserStatus(status.currentOrderId, status.nativeLanguage,
                status.nativeSpeakerPercentage, true, status.isSkipped)
            // Proficiency is not a constructor argument, so it is copied afterwards; otherwise it
            // would be lost.
            finished.proficiency = status.proficiency
            prefs.onBoardingUserStatus = finished
        }
    }
}
