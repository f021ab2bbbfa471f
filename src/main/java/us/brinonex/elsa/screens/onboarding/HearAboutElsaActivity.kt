package us.brinonex.elsa.screens.onboarding

import android.os.Bundle

import java.util.Collections

import us.brinonex.elsa.utils.ListUtils

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.NonScrollListView

import ph.MediaOptionAdapter
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.analytics.AnalyticsEvent

class HearAboutElsaActivity : ScreenBase() {

    private var isWebUser: Boolean? = false

    override fun getScreenName(): String {
        return "How Did You Hear About Elsa Screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hear_about_elsa)
        // Stays false when no intent or extra is given, so the legacy onboarding version is
        // reported.
        isWebUser = intent?.getBooleanExtra("is.web.user", false)

        // Options are shown in random order, with OTHER always last
        val optionArrayList = ListUtils.arrayToList(
            ReferralSource.YOUTUBE,
            ReferralSource.TIKTOK,
            ReferralSource.FACEBOOK,
            ReferralSource.INSTAGRAM,
            ReferralSource.TWITTER,
            ReferralSource.INFLUENCERS_OR_KOLS,
            ReferralSource.WEB_SEARCH,
            ReferralSource.APP_STORE_GOOGLE_PLAY_STORE,
            ReferralSource.ADS_ON_OTHER_WEBSITES,
            ReferralSource.RECOMMENDATION_BY_PEOPLE_I_KNOW
        )

        // Only the first ten sources are shuffled; OTHER is appended afterwards so it always stays
        // last.
        Collections.shuffle(optionArrayList)
        optionArrayList.add(ReferralSource.OTHER)


        val mediaOptionAdapter =
            MediaOptionAdapter(this, R.layout.ftue_media_option, optionArrayList, isWebUser)
        val rvOptionList = findViewById<NonScrollListView>(R.id.rv_option_list)
        rvOptionList.adapter = mediaOptionAdapter

        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        // Without a tracker nothing is tracked, and the screen still shows normally.
        tracker?.let {
            val map =
                hashMapOf<String, Any>(Pair("Screen ID", "howdidyouhearaboutELSA"))
            // Web users report the current onboarding version, everyone else the legacy one.
            map["Onboarding Version"] =
                if (isWebUser == true) OnBoardingVersion.current() else OnBoardingVersion.legacy()
            it.recordEventWithParams(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, map)
        }
    }

    /**
     * Back is ignored, so the user cannot leave this screen without choosing an option.
     */
    override fun onBackPressed() {
        // Do nothing
    }
}
