package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonSyntaxException
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.model.PaidReferralModel
import us.brinonex.elsa.screens.home.model.PaidReferralPriceInfo
import us.brinonex.elsa.user.AccountHelper
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils

class PaidReferralHelper(activity: ScreenBase) {

    val activity: ScreenBase? = activity

    /**
     * Must be declared before priceInfo, because findPriceInfo reads this property during
     * construction.
     */
    val paidReferralModel: PaidReferralModel? = parsePaidReferralModel()

    val priceInfo: PaidReferralPriceInfo? = findPriceInfo()

    /**
     * The selected display language wins as soon as it is found; otherwise the last
     * default-language entry is used, or null.
     */
    private fun findPriceInfo(): PaidReferralPriceInfo? {
        val selectedDisplayLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)
        val defaultDisplayLanguageCode = Language.getDefaultLanguage().languageCode
        var defaultPriceInfo: PaidReferralPriceInfo? = null

        paidReferralModel?.priceInfo?.forEach {
            val lang = it.lang
            if (StringUtils.equals(lang, selectedDisplayLanguageCode)) {
                return it
            }

            if (StringUtils.equals(lang, defaultDisplayLanguageCode)) {
                defaultPriceInfo = it
            }
        }

        return defaultPriceInfo
    }

    private fun fetchRemoteConfigJson(): String {
        val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        return when {
            remoteConfig != null -> {
                remoteConfig.getString("flag_paid_referral") ?: ""
            }
            else -> ""
        }
    }

    /**
     * An absent config, an empty value or malformed JSON all give null, which makes isEnabled
     * false.
     */
    private fun parsePaidReferralModel(): PaidReferralModel? {
        val remoteConfigJson = fetchRemoteConfigJson()
        return when {
            remoteConfigJson.isEmpty() -> null
            else -> {
                try {
                    GsonFactory.fromJson(remoteConfigJson, PaidReferralModel::class.java) as? PaidReferralModel
                } catch (ex: JsonSyntaxException) {
                    null
                }
            }
        }
    }

    fun getReferrerReward(): String = priceInfo?.referrerReward ?: ""

    fun getFriendsReward(): String = priceInfo?.friendsReward ?: ""

    /**
     * Requires the remote flag, price text for a usable language and a registered account.
     */
    fun isEnabled(): Boolean {
        val enabled: Boolean = paidReferralModel?.enabled ?: false
        return enabled && priceInfo != null && AccountHelper.isRegisteredUser()
    }

    /**
     * Records that the popup was shown so showPaidReferralHUD returns false from then on.
     */
    fun onPaidReferralHudShown() {
        val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
        prefs?.paidReferralPopupStatus = true
    }

    /**
     * True only when the feature is enabled and the popup has not been shown yet; without
     * preferences it stays false.
     */
    fun showPaidReferralHUD(): Boolean {
        if (isEnabled()) {
            val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
            if (prefs != null && !prefs.paidReferralPopupStatus) {
                return true
            }
        }

        return false
    }

}
