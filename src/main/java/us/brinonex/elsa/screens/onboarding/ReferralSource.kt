/*
 * Fixed set of answers to where the user heard of the app. Each answer pairs a value text with a
 * string resource used as its label.
 */
package us.brinonex.elsa.screens.onboarding

import us.brinonex.elsa.R

enum class ReferralSource(val value: String, val stringId: Int) {
    YOUTUBE("YouTube", R.string.referral_source_youtube),
    TIKTOK("TikTok", R.string.referral_source_tiktok),
    FACEBOOK("Facebook", R.string.referral_source_facebook),
    INSTAGRAM("Instagram", R.string.referral_source_instagram),
    TWITTER("Twitter", R.string.referral_source_twitter),
    INFLUENCERS_OR_KOLS("Influencers / KOLs", R.string.referral_source_influencers),
    WEB_SEARCH("Web Search", R.string.referral_source_web_search),
    APP_STORE_GOOGLE_PLAY_STORE("App Store / Google Play Store", R.string.referral_source_app_store),
    ADS_ON_OTHER_WEBSITES("Ads On Other Websites", R.string.referral_source_ads),
    RECOMMENDATION_BY_PEOPLE_I_KNOW("Recommendation By People I Know", R.string.referral_source_recommendation),
    /**
     * OTHER takes the general other string rather than a referral-specific one.
     */
    OTHER("Other", R.string.other)
}
