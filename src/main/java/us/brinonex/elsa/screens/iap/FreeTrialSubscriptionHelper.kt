package us.brinonex.elsa.screens.iap

import android.app.Activity
import android.content.Intent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firebase.model.FTUEFreeTrialConfig
import us.brinonex.elsa.firebase.model.FTUEFreeTrialToUse
import us.brinonex.elsa.firebase.model.FirebaseJsonUtil
import us.brinonex.elsa.firebase.model.GetProPopupInfo
import us.brinonex.elsa.firebase.model.GetProPopupInfoV2
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.PurchaseHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils

class FreeTrialSubscriptionHelper(activity: ScreenBase?) {
    private val screen: ScreenBase? = activity
    private var sku: String? = ""
    private var popupVersion: String? = ""
    private var packageTitle: String? = ""
    private var price: String? = ""
    private var googlePlayPaymentHelper: GooglePlayPaymentHelper? = null
    private var proPopupInfo: GetProPopupInfo? = null
    private var proPopupInfoV2: GetProPopupInfoV2? = null
    private var proPopupInfoV3: GetProPopupInfoV2? = null
    private var freeTrialConfig: FTUEFreeTrialConfig? = null
    private var preferences: Preference? = null

    companion object {
        const val VERSION_1 = "v1"
        const val VERSION_2 = "v2"
        const val VERSION_3 = "v3"
        const val VERSION_4 = "v4"

        /**
         * Dispatches on getPopupVersion, so the return type differs by version:
         * FTUEFreeTrialConfig for v4, GetProPopupInfoV2 for v3 and v2, GetProPopupInfo for v1. An
         * unknown version or "" gives null, and callers must cast.
         */
        fun getProPopup(activity: Activity?): Any? {
            val version = getPopupVersion(activity)
            return when (version) {
                VERSION_4 -> {
                    getProPopupInfoV4()
                }
                VERSION_3 -> {
                    getProPopupInfoV3(activity)
                }
                VERSION_2 -> {
                    getProPopupInfoV2(activity)
                }
                VERSION_1 -> {
                    getProPopupInfo(activity)
                }

                else -> null
            }
        }

        /**
         * v4 wins whenever its config resolves. Otherwise the version is read from the "version"
         * field of the v3 language entry, not fixed to "v3". A v3 entry tagged "v2" or "v1"
         * therefore routes callers to the v2 or v1 handling. No entry for the language gives "".
         */
        fun getPopupVersion(activity: Activity?): String? {
            if (getProPopupInfoV4() != null) {
                return VERSION_4
            }
            return getProPopupInfoV3(activity)?.version ?: ""
        }

        fun getProPopupInfo(activity: Activity?): GetProPopupInfo? {
            // If the remote config object is absent, the bundled JSON is used. An empty remote
            // string is passed through unchanged, and what getObjectByLang does with it decides
            // the result.
            val proProModePopup = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                ?.getString("get_pro_popup_info_android")
                ?: "[{\"lang\":\"en\",\"title_text\":\"Today only\",\"subtitle_text\":\"Try Pro Plan \",\"subtitle_text_highlighted\":\"7 days free\",\"benefit1_text\":\"1200+ Pro lessons\",\"benefit2_text\":\"Speaking assessment test\",\"button_text\":\"Try 7 days for free\",\"button_under_text\":\"per quarter after 7 days free\",\"package\":\"one_month_7days_paid_trial_membership\"},{\"lang\":\"vi\",\"title_text\":\"Duy nh\u1ea5t h\u00f4m nay\",\"subtitle_text\":\"Th\u1eed ELSA Pro \",\"subtitle_text_highlighted\":\"7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"benefit1_text\":\"1200+ b\u00e0i h\u1ecdc chuy\u00ean nghi\u1ec7p\",\"benefit2_text\":\"Ki\u1ec3m tra tr\u00ecnh \u0111\u1ed9 \u0111\u1ea7u v\u00e0o\",\"button_text\":\"Th\u1eed 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"button_under_text\":\"/qu\u00fd sau 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"package\":\"one_month_7days_paid_trial_membership\"},{\"lang\":\"ja\",\"title_text\":\"\uff17\u65e5\u9593\u7121\u6599\",\"subtitle_text\":\"\uff17\u65e5\u9593\u7121\u6599\u3067ELSA Pro\u3092\u304a\u8a66\u3057\u3067\u304d\u307e\u3059\",\"subtitle_text_highlighted\":\"\",\"benefit1_text\":\"1200\u4ee5\u4e0a\u306eELSA Pro\u30ec\u30c3\u30b9\u30f3\",\"benefit2_text\":\"\u8a3a\u65ad\u30c6\u30b9\u30c8\u3067\u73fe\u5728\u306e\u767a\u97f3\u529b\u3092\u8a3a\u65ad\",\"button_text\":\"\uff17\u65e5\u9593\u7121\u6599\u30c8\u30e9\u30a4\u30a2\u30eb\u306f\u3053\u3061\u3089\",\"button_under_text\":\"\u306e\u5e74\u4f1a\u8cbb\u3067ELSA Pro\u3092\u7d99\u7d9a\u3044\u305f\u3060\u3051\u307e\u3059\",\"package\":\"one_month_7days_paid_trial_membership\"}]"

            // Picks the entry for the current app language out of the JSON array. The safe cast
            // turns any other result into null.
            return FirebaseJsonUtil.getObjectByLang(
                LocaleHelper.getLanguage(activity),
                "get_pro_popup_info_android",
                proProModePopup,
                Array<GetProPopupInfo>::class.java
            ) as? GetProPopupInfo
        }

        fun getProPopupInfoV2(activity: Activity?): GetProPopupInfoV2? {
            // Same lookup as v1 but for the v2 key and model. An empty remote string is passed on
            // as is.
            val proProModePopup = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                ?.getString("get_pro_popup_info_android_v2")
                ?: "[{\"version\":\"v1\",\"lang\":\"en\",\"title_text\":\"Pro Plan 7 days free trial\",\"subtitle_text\":\"Today only\",\"benefit_header\":[\"Benefits\",\"PRO\",\"Free\"],\"benefits\":[{\"benefit_feature\":\"lessons on popular topics\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"Custom learning plan\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Video lessons\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Real-life conversations\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"Try 7 days for free\",\"button_under_text\":\"per quarter after 7 days free\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"Continue with limited plan\"},{\"version\":\"v1\",\"lang\":\"vi\",\"title_text\":\"Th\u1eed ELSA Pro 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"subtitle_text\":\"Duy nh\u1ea5t h\u00f4m nay\",\"benefit_header\":[\"L\u1ee3i \u00edch\",\"PRO\",\"mi\u1ec5n ph\u00ed\"],\"benefits\":[{\"benefit_feature\":\"B\u00e0i h\u1ecdc v\u1ec1 c\u00e1c ch\u1ee7 \u0111\u1ec1 ph\u1ed5 bi\u1ebfn\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"K\u1ebf ho\u1ea1ch h\u1ecdc t\u1eadp c\u00e1 nh\u00e2n\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Video h\u01b0\u1edbng d\u1eabn\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Cu\u1ed9c tr\u00f2 chuy\u1ec7n th\u1ef1c t\u1ebf\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"Th\u1eed 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"button_under_text\":\"/qu\u00fd sau 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"Ti\u1ebfp t\u1ee5c truy c\u1eadp h\u1ea1n ch\u1ebf\"},{\"version\":\"v1\",\"lang\":\"ja\",\"title_text\":\"\uff17\u65e5\u9593\u7121\u6599\u3067ELSA Pro\u3092\u304a\u8a66\u3057\u3067\u304d\u307e\u3059\",\"subtitle_text\":\"\uff17\u65e5\u9593\u7121\u6599\",\"benefit_header\":[\"\u5229\u70b9\",\"PRO\",\"\u7121\u6599\"],\"benefits\":[{\"benefit_feature\":\"\u4eba\u6c17\u306e\u30c8\u30d4\u30c3\u30af\u306b\u95a2\u3059\u308b\u30ec\u30c3\u30b9\u30f3\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"\u500b\u4eba\u5b66\u7fd2\u30d7\u30e9\u30f3\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"\u30d3\u30c7\u30aa\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"\u73fe\u5b9f\u306e\u4f1a\u8a71\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"\uff17\u65e5\u9593\u7121\u6599\u30c8\u30e9\u30a4\u30a2\u30eb\u306f\u3053\u3061\u3089\",\"button_under_text\":\"\u306e\u5e74\u4f1a\u8cbb\u3067ELSA Pro\u3092\u7d99\u7d9a\u3044\u305f\u3060\u3051\u307e\u3059\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"\u7121\u6599\u30a2\u30ab\u30a6\u30f3\u30c8\u3067\u7d9a\u884c\"}]"

            return FirebaseJsonUtil.getObjectByLang(
                LocaleHelper.getLanguage(activity),
                "get_pro_popup_info_android_v2",
                proProModePopup,
                Array<GetProPopupInfoV2>::class.java
            ) as? GetProPopupInfoV2
        }

        fun getProPopupInfoV3(activity: Activity?): GetProPopupInfoV2? {
            val proProModePopupV3 = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                ?.getString("get_pro_popup_info_android_v3")
                ?: "[{\"version\":\"v3\",\"lang\":\"en\",\"title_text\":\"7-day free trial of ELSA PRO\",\"subtitle_text\":\"Today only\",\"benefit_header\":[\"Benefits\",\"Limited\",\"PRO\"],\"benefits\":[{\"benefit_feature\":\"Lessons on popular topics\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"Custom learning plan\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Video lessons\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Real-life conversations\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"Try PRO 7 days for free\",\"button_under_text\":\"per quarter after 7 days free\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"Continue with Limited plan\"},{\"version\":\"v2\",\"lang\":\"vi\",\"title_text\":\"Th\u1eed ELSA Pro 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"subtitle_text\":\"Duy nh\u1ea5t h\u00f4m nay\",\"benefit_header\":[\"L\u1ee3i \u00edch\",\"PRO\",\"mi\u1ec5n ph\u00ed\"],\"benefits\":[{\"benefit_feature\":\"B\u00e0i h\u1ecdc v\u1ec1 c\u00e1c ch\u1ee7 \u0111\u1ec1 ph\u1ed5 bi\u1ebfn\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"K\u1ebf ho\u1ea1ch h\u1ecdc t\u1eadp c\u00e1 nh\u00e2n\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Video h\u01b0\u1edbng d\u1eabn\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Cu\u1ed9c tr\u00f2 chuy\u1ec7n th\u1ef1c t\u1ebf\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"Th\u1eed 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"button_under_text\":\"/qu\u00fd sau 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"Ti\u1ebfp t\u1ee5c truy c\u1eadp h\u1ea1n ch\u1ebf\"},{\"version\":\"v2\",\"lang\":\"ja\",\"title_text\":\"\uff17\u65e5\u9593\u7121\u6599\u3067ELSA Pro\u3092\u304a\u8a66\u3057\u3067\u304d\u307e\u3059\",\"subtitle_text\":\"\uff17\u65e5\u9593\u7121\u6599\",\"benefit_header\":[\"\u5229\u70b9\",\"PRO\",\"\u7121\u6599\"],\"benefits\":[{\"benefit_feature\":\"\u4eba\u6c17\u306e\u30c8\u30d4\u30c3\u30af\u306b\u95a2\u3059\u308b\u30ec\u30c3\u30b9\u30f3\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"\u500b\u4eba\u5b66\u7fd2\u30d7\u30e9\u30f3\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"\u30d3\u30c7\u30aa\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"\u73fe\u5b9f\u306e\u4f1a\u8a71\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"\uff17\u65e5\u9593\u7121\u6599\u30c8\u30e9\u30a4\u30a2\u30eb\u306f\u3053\u3061\u3089\",\"button_under_text\":\"\u306e\u5e74\u4f1a\u8cbb\u3067ELSA Pro\u3092\u7d99\u7d9a\u3044\u305f\u3060\u3051\u307e\u3059\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"\u7121\u6599\u30a2\u30ab\u30a6\u30f3\u30c8\u3067\u7d9a\u884c\"}]"

            return FirebaseJsonUtil.getObjectByLang(
                LocaleHelper.getLanguage(activity),
                "get_pro_popup_info_android_v3",
                proProModePopupV3.ifEmpty {
                    "[{\"version\":\"v3\",\"lang\":\"en\",\"title_text\":\"7-day free trial of ELSA PRO\",\"subtitle_text\":\"Today only\",\"benefit_header\":[\"Benefits\",\"Limited\",\"PRO\"],\"benefits\":[{\"benefit_feature\":\"Lessons on popular topics\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"Custom learning plan\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Video lessons\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Real-life conversations\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"Try PRO 7 days for free\",\"button_under_text\":\"per quarter after 7 days free\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"Continue with Limited plan\"},{\"version\":\"v2\",\"lang\":\"vi\",\"title_text\":\"Th\u1eed ELSA Pro 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"subtitle_text\":\"Duy nh\u1ea5t h\u00f4m nay\",\"benefit_header\":[\"L\u1ee3i \u00edch\",\"PRO\",\"mi\u1ec5n ph\u00ed\"],\"benefits\":[{\"benefit_feature\":\"B\u00e0i h\u1ecdc v\u1ec1 c\u00e1c ch\u1ee7 \u0111\u1ec1 ph\u1ed5 bi\u1ebfn\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"K\u1ebf ho\u1ea1ch h\u1ecdc t\u1eadp c\u00e1 nh\u00e2n\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Video h\u01b0\u1edbng d\u1eabn\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"Cu\u1ed9c tr\u00f2 chuy\u1ec7n th\u1ef1c t\u1ebf\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"Th\u1eed 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"button_under_text\":\"/qu\u00fd sau 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"Ti\u1ebfp t\u1ee5c truy c\u1eadp h\u1ea1n ch\u1ebf\"},{\"version\":\"v2\",\"lang\":\"ja\",\"title_text\":\"\uff17\u65e5\u9593\u7121\u6599\u3067ELSA Pro\u3092\u304a\u8a66\u3057\u3067\u304d\u307e\u3059\",\"subtitle_text\":\"\uff17\u65e5\u9593\u7121\u6599\",\"benefit_header\":[\"\u5229\u70b9\",\"PRO\",\"\u7121\u6599\"],\"benefits\":[{\"benefit_feature\":\"\u4eba\u6c17\u306e\u30c8\u30d4\u30c3\u30af\u306b\u95a2\u3059\u308b\u30ec\u30c3\u30b9\u30f3\",\"benefit_pro\":\"2000+\",\"benefit_free\":\"25\"},{\"benefit_feature\":\"\u500b\u4eba\u5b66\u7fd2\u30d7\u30e9\u30f3\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"\u30d3\u30c7\u30aa\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"},{\"benefit_feature\":\"\u73fe\u5b9f\u306e\u4f1a\u8a71\",\"benefit_pro\":\"check_icon\",\"benefit_free\":\"lock_icon\"}],\"button_text\":\"\uff17\u65e5\u9593\u7121\u6599\u30c8\u30e9\u30a4\u30a2\u30eb\u306f\u3053\u3061\u3089\",\"button_under_text\":\"\u306e\u5e74\u4f1a\u8cbb\u3067ELSA Pro\u3092\u7d99\u7d9a\u3044\u305f\u3060\u3051\u307e\u3059\",\"package\":\"three_months_7days_paid_trial_membership\",\"no_button_text\":\"\u7121\u6599\u30a2\u30ab\u30a6\u30f3\u30c8\u3067\u7d9a\u884c\"}]"
                },
                Array<GetProPopupInfoV2>::class.java
            ) as? GetProPopupInfoV2
        }

        fun getProPopupInfoV4(): FTUEFreeTrialConfig? {
            val remoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
            val defaultFreeTrialConfig = "{\"id\":\"freetrial_test_b\",\"membership\":\"three_months_7days_paid_trial_membership\",\"background_image\":\"https://content.example/_extras_/free_trial/stars_background.png\",\"top_image\":\"https://content.example/_extras_/free_trial/four_planets.png\",\"contents\":[{\"lang\":\"en\",\"title\":\"ELSA PRO\\n7 Days FREE Trial!\",\"benefits\":[{\"title\":\"Access to 1,000+ Lessons\"},{\"title\":\"Personal Coaching\"},{\"title\":\"Session Summary Analysis\"}],\"pay_button_text\":\"Try 7 Days For Free\",\"pay_button_suffix\":\" / quarter after 7 day trial\",\"continue_button_text\":\"Continue With Limited Plan\",\"terms_text\":\"After free trial, quarterly subscription is %1\$s and automatically renews each quarter. Cancel anytime in Subscriptions on Google Play.\"},{\"lang\":\"vi\",\"title\":\"ELSA PRO\\n7 ng\u00e0y mi\u1ec5n ph\u00ed!\",\"benefits\":[{\"title\":\"1,000+ b\u00e0i h\u1ecdc v\u1edbi h\u01a1n 20 ch\u1ee7 \u0111\u1ec1\"},{\"title\":\"H\u1ecdc 1 k\u00e8m 1 v\u1edbi Elsa\"},{\"title\":\"B\u1ea3ng t\u1ed5ng k\u1ebft cu\u1ed1i ng\u00e0y\"}],\"pay_button_text\":\"Th\u1eed 7 ng\u00e0y!\",\"pay_button_suffix\":\" / qu\u00fd sau 7 ng\u00e0y mi\u1ec5n ph\u00ed\",\"continue_button_text\":\"Ti\u1ebfp t\u1ee5c truy c\u1eadp h\u1ea1n ch\u1ebf\",\"terms_text\":\"Sau th\u1eddi gian h\u1ecdc th\u1eed mi\u1ec5n ph\u00ed, h\u1ecdc ph\u00ed h\u00e0ng qu\u00fd s\u1ebd l\u00e0 %1\$s v\u00e0 \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n. B\u1ea1n c\u00f3 th\u1ec3 hu\u1ef7 gia h\u1ea1n b\u1ea5t c\u1ee9 l\u00fac n\u00e0o trong c\u00e0i \u0111\u1eb7t gia h\u1ea1n tr\u00ean Google Play.\"},{\"lang\":\"ja\",\"title\":\"ELSA PRO \u30927\u65e5\u9593\u7121\u6599\u3067\u304a\u8a66\u3057\uff01\",\"benefits\":[{\"title\":\"1,000+\u306e\u30ec\u30c3\u30b9\u30f3\u3067\u3088\u308a\u65e9\u304f\u5b66\u3079\u308b\"},{\"title\":\"Elsa\u306e\u30b3\u30fc\u30c1\u30f3\u30b0\u6a5f\u80fd\u3067\u767a\u97f3\u3092\u6539\u5584\u3067\u304d\u308b\"},{\"title\":\"\u30ec\u30c3\u30b9\u30f3\u306e\u307e\u3068\u3081\u3068\u8a55\u4fa1\u306e\u5206\u6790\u3092\u3082\u3089\u3048\u308b\"}],\"pay_button_text\":\"7\u65e5\u9593\u7121\u6599\u3067\u304a\u8a66\u3057\uff01\",\"pay_button_suffix\":\" / 3\u30f6\u6708\u6bce\",\"continue_button_text\":\"\u7121\u6599\u30d7\u30e9\u30f3\u3067\u7d9a\u884c\",\"terms_text\":\"\u7121\u6599\u4f53\u9a13\u306e\u5f8c\u3001\u81ea\u52d5\u7684\u306b3\u30f6\u6708\u4f1a\u54e1\u306b\u767b\u9332\u3055\u308c\u307e\u3059\u30023\u30f6\u6708\u4f1a\u54e1\u306f%1\$s\u3067\u3059\u30023\u30f6\u6708\u6bce\u306b\u30e1\u30f3\u30d0\u30fc\u30b7\u30c3\u30d7\u306f\u81ea\u52d5\u66f4\u65b0\u3055\u308c\u307e\u3059\u3002Google Play\u306e\u30b5\u30d6\u30b9\u30af\u30ea\u30d7\u30b7\u30e7\u30f3\u3067\u3044\u3064\u3067\u3082\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u3066\u3044\u305f\u3060\u3051\u307e\u3059\u3002\"},{\"lang\":\"th\",\"title\":\"\u0e17\u0e14\u0e25\u0e2d\u0e07\u0e43\u0e0a\u0e49 ELSA PRO \u0e1f\u0e23\u0e35 7 \u0e27\u0e31\u0e19\",\"benefits\":[{\"title\":\"\u0e40\u0e02\u0e49\u0e32\u0e16\u0e36\u0e07\u0e1a\u0e17\u0e40\u0e23\u0e35\u0e22\u0e19 1,000+ \u0e1a\u0e17\u0e40\u0e23\u0e35\u0e22\u0e19\"},{\"title\":\"\u0e42\u0e04\u0e49\u0e0a\u0e2a\u0e48\u0e27\u0e19\u0e15\u0e31\u0e27\"},{\"title\":\"\u0e1a\u0e17\u0e2a\u0e23\u0e38\u0e1b\u0e01\u0e32\u0e23\u0e27\u0e34\u0e40\u0e04\u0e23\u0e32\u0e30\u0e2b\u0e4c\"}],\"pay_button_text\":\"\u0e17\u0e14\u0e25\u0e2d\u0e07\u0e43\u0e0a\u0e49\u0e49\u0e1f\u0e23\u0e35 7 \u0e27\u0e31\u0e19\",\"pay_button_suffix\":\" / \u0e2a\u0e32\u0e21\u0e40\u0e14\u0e37\u0e2d\u0e19\u0e2b\u0e25\u0e31\u0e07\u0e01\u0e32\u0e23\u0e17\u0e14\u0e25\u0e2d\u0e07\u0e43\u0e0a\u0e49\u0e1f\u0e23\u0e35 7\u0e27\u0e31\u0e19\",\"continue_button_text\":\"\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e15\u0e48\u0e2d\u0e14\u0e49\u0e27\u0e22\u0e01\u0e32\u0e23\u0e40\u0e02\u0e49\u0e32\u0e16\u0e36\u0e07\u0e41\u0e1a\u0e1a\u0e08\u0e33\u0e01\u0e31\u0e14\",\"terms_text\":\"\u0e2b\u0e25\u0e31\u0e07\u0e01\u0e32\u0e23\u0e17\u0e14\u0e25\u0e2d\u0e07\u0e43\u0e0a\u0e49\u0e1f\u0e23\u0e35 \u0e08\u0e30\u0e21\u0e35\u0e01\u0e32\u0e23\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e2a\u0e21\u0e32\u0e0a\u0e34\u0e01\u0e23\u0e32\u0e22 3 \u0e40\u0e14\u0e37\u0e2d\u0e19 %1\$s \u0e42\u0e14\u0e22\u0e2d\u0e31\u0e15\u0e42\u0e19\u0e21\u0e31\u0e15\u0e34 \u0e41\u0e25\u0e30\u0e15\u0e48\u0e2d\u0e2d\u0e32\u0e22\u0e38\u0e17\u0e38\u0e01 3 \u0e40\u0e14\u0e37\u0e2d\u0e19 \u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e44\u0e14\u0e49\u0e15\u0e25\u0e2d\u0e14\u0e40\u0e27\u0e25\u0e32\u0e43\u0e19 Subscriptions \u0e1a\u0e19 Google Play\"},{\"lang\":\"hi\",\"title\":\"ELSA \u092a\u094d\u0930\u094b\\n7 \u0926\u093f\u0928 \u092e\u0941\u092b\u093c\u094d\u0924 \u092a\u0930\u0940\u0915\u094d\u0937\u0923!\",\"benefits\":[{\"title\":\"1000+ \u0905\u0927\u094d\u092f\u093e\u092f \u0924\u0915 \u092a\u0939\u0941\u0901\u091a \u092a\u094d\u0930\u093e\u092a\u094d\u0924 \u0915\u0930\u0947\u0902\"},{\"title\":\"\u0935\u094d\u092f\u0915\u094d\u0924\u093f\u0917\u0924 \u0915\u094b\u091a\u093f\u0902\u0917\"},{\"title\":\"\u0938\u0924\u094d\u0930 \u0938\u093e\u0930\u093e\u0902\u0936 \u0935\u093f\u0936\u094d\u0932\u0947\u0937\u0923\"}],\"pay_button_text\":\"\u092e\u0941\u092b\u094d\u0924 \u0915\u0947 \u0932\u093f\u090f 7 \u0926\u093f\u0928 \u0915\u0940 \u0915\u094b\u0936\u093f\u0936 \u0915\u0930\u094b!\",\"pay_button_suffix\":\" / 7 \u0926\u093f\u0928 \u0915\u0947 \u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u0915\u0947 \u092c\u093e\u0926 \u0924\u093f\u092e\u093e\u0939\",\"continue_button_text\":\"\u0938\u0940\u092e\u093f\u0924 \u0910\u0915\u094d\u0938\u0947\u0938 \u0915\u0947 \u0938\u093e\u0925 \u091c\u093e\u0930\u0940 \u0930\u0916\u0947\u0902\",\"terms_text\":\"\u0928\u093f: \u0936\u0941\u0932\u094d\u0915 \u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u0915\u0947 \u092c\u093e\u0926, \u0924\u094d\u0930\u0948\u092e\u093e\u0938\u093f\u0915 \u0938\u092c\u02c8\u0938\u094d\u0915\u094d\u0930\u093f\u092a\u094d\u0936\u0928\u094d %1\$s \u0939\u0948 \u0914\u0930 \u0938\u094d\u0935\u091a\u093e\u0932\u093f\u0924 \u0930\u0942\u092a \u0938\u0947 \u092a\u094d\u0930\u0924\u094d\u092f\u0947\u0915 \u0924\u093f\u092e\u093e\u0939\u0940 \u0915\u093e \u0928\u0935\u0940\u0928\u0940\u0915\u0930\u0923 \u0915\u0930\u0924\u0940 \u0939\u0948\u0964 Google Play \u092a\u0930 \u0906\u092a \u02c8\u0938\u094d\u0915\u094d\u0930\u093f\u092a\u094d\u0936\u0928\u094d \u0915\u092d\u0940 \u092d\u0940 \u0930\u0926\u094d\u0926 \u0915\u0930 \u0938\u0915\u0924\u0947 \u0939\u0948\u0902\u0964\"},{\"lang\":\"id\",\"title\":\"Uji coba ELSA PRO gratis!\",\"benefits\":[{\"title\":\"Akses ke 1,000+ pelajaran\"},{\"title\":\"Personal Coaching\"},{\"title\":\"Analisis Ringkasan tiap Sesi\"}],\"pay_button_text\":\"Coba ELSA gratis selama 7 hari\",\"pay_button_suffix\":\" / 3 bulan setelah uji coba 7 hari\",\"continue_button_text\":\"Lanjutkan dengan akses terbatas\",\"terms_text\":\"Setelah uji coba gratis, berlangganan 3 bulan seharga %1\$s dan akan diperbarui secara otomatis setiap 3 bulan. Anda dapat membatalkan langganan kapan saja di Google Play.\"}]}"
            // Both a null remote config and an empty remote string fall back to the bundled
            // default. Remote config returns an empty string for an unset key, so the ifEmpty step
            // is what makes the default reachable then.
            val proProModePopupV4 = (remoteConfig?.getString("android_ftue_freetrial_configuration")
                ?: defaultFreeTrialConfig).ifEmpty { defaultFreeTrialConfig }

            // An empty or missing selector falls back to the id "freetrial_test_b", which matches
            // the id of the bundled default config. With no remote values at all, v4 is therefore
            // shown.
            val freetrialToUse = (remoteConfig?.getString("ftue_freetrial_to_use") ?: "").ifEmpty {
                "{\"id\":\"freetrial_test_b\"}"
            }

            var result: FTUEFreeTrialConfig? = null
            val freetrialConfig = GsonFactory.fromJson(proProModePopupV4, FTUEFreeTrialConfig::class.java)
            val freetrialUse = GsonFactory.fromJson(freetrialToUse, FTUEFreeTrialToUse::class.java)

            // The v4 config is returned only when its id equals the id chosen in
            // "ftue_freetrial_to_use", so one remote config can hold a variant that stays hidden
            // until it is selected. If either JSON fails to parse, both ids may be null, and null
            // equals null, so the parsed config, possibly null, is returned.
            if (freetrialConfig?.id == freetrialUse?.id) {
                //do not show free_trial_V4 if ids not match
                result = freetrialConfig
            }

            return result
        }
    }


    /**
     * Order matters here: the payment helper is built first, then the popup source is resolved,
     * and the SKU is derived from it. startGooglePlayPurchase and updateSku both rely on the SKU
     * set here.
     */
    init {
        googlePlayPaymentHelper = GooglePlayPaymentHelper(screen)

        // The FTUE v4 config takes precedence when it is available
        freeTrialConfig = getProPopupInfoV4()

        if (freeTrialConfig != null) {
            popupVersion = VERSION_4
            // v4 takes the SKU from its membership field. A missing field gives "" rather than
            // null.
            sku = freeTrialConfig?.membership ?: ""
        } else {
            // All three older models are loaded even though only one is used. The tracking methods
            // read proPopupInfo, proPopupInfoV2 or proPopupInfoV3 directly, depending on
            // popupVersion.
            proPopupInfo = getProPopupInfo(screen)
            proPopupInfoV2 = getProPopupInfoV2(screen)
            proPopupInfoV3 = getProPopupInfoV3(screen)
            popupVersion = getPopupVersion(screen)

            // An unrecognised version, including "", leaves the SKU empty. Purchase attempts then
            // return early and price lookup returns "".
            sku = when (popupVersion) {
                VERSION_3 -> {
                    proPopupInfoV3?.membershipPackage
                }
                VERSION_2 -> {
                    proPopupInfoV2?.membershipPackage
                }
                VERSION_1 -> {
                    proPopupInfo?.membershipPackage
                }
                else -> ""
            }
        }

        preferences = GlobalContext.get(GlobalContext.PREFS)
    }

    /**
     * Empty or null values are left out of the event parameters, not sent as blanks. Nothing is
     * recorded without an event.
     */
    private fun trackPurchaseEvent(sku: String?, purchaseItem: String?, paymentMode: String?, reason: String?, event: AnalyticsEvent?) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.apply {
            val map = HashMap<String, String>()
            if (!purchaseItem.isNullOrEmpty()) map["Purchase Item"] = purchaseItem
            if (!sku.isNullOrEmpty()) map["SKU"] = sku
            if (!paymentMode.isNullOrEmpty()) map["Payment Mode"] = paymentMode
            if (!reason.isNullOrEmpty()) map["Reason"] = reason
            if (event != null) {
                recordEventWithParams(event, map)
            }
        }
    }

    /**
     * Scans the stored country-dependent SKU items for a case-insensitive match on productId. A
     * match with an empty price is skipped, so an earlier price and title are kept. If several
     * items match, the last one with a price wins. With no match, the previously cached price is
     * returned, which starts as "".
     */
    fun getCountryDependentPrice(): String? {
        // Looks up the title and price of the current SKU in the stored country dependent SKU items
        if (sku.isNullOrEmpty()) return ""
        preferences?.countryDependantSkuItems?.takeIf { it.isNotEmpty() }?.let { skuItemList ->
            skuItemList.forEach { skuItem ->
                if (skuItem.productId.equals(sku, true)) {
                    if (!skuItem.price.isNullOrEmpty()) {
                        // The title is cached together with the price. startGooglePlayPurchase
                        // passes packageTitle to the payment helper and to analytics, so call this
                        // first to have it filled.
                        packageTitle = skuItem.title
                        price = skuItem.price
                    }
                }
            }
        }
        return price
    }

    /**
     * Returns null when there is no payment helper. Callers must not read null as "not subscribed"
     * without meaning to.
     */
    fun isUserAlreadySubscribed(): Boolean? {
        // The empty filter string is passed straight to getPurchasedItems. Any purchased item
        // counts as subscribed.
        return googlePlayPaymentHelper?.getPurchasedItems("")?.isNotEmpty()
    }

    /**
     * Returns null when there is no payment helper, otherwise whether the helper handled the
     * result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Boolean? {
        return googlePlayPaymentHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Versions v2 and v3 share one tracker. Every other version, including v4 and "", goes to the
     * v1 tracker.
     */
    fun onBackPressed() {
        googlePlayPaymentHelper?.dismiss()
        when (popupVersion) {
            VERSION_2, VERSION_3 -> {
                trackFreeTrialUpgradeToProV2Screen("Cancel")
            }
            else -> {
                trackFreeTrialUpgradeToProScreen("Cancel")
            }
        }
    }

    fun onDestroy() {
        googlePlayPaymentHelper?.release()
    }

    fun onResume() {
        googlePlayPaymentHelper?.resume()
    }

    fun startGooglePlayPurchase() {
        // A local copy is used so the smart cast to non-null holds inside the callbacks below.
        val sku = this.sku
        if (sku.isNullOrEmpty()) return

        // Stops on true and also on null, which includes the case of no payment helper. The
        // purchase only goes ahead when the helper reports false.
        if (googlePlayPaymentHelper?.isAlreadyPurchased(sku, packageTitle) != false)
            return

        // A null info item is treated as the SKU being owned by another account on this device. It
        // is logged as a failed purchase and the flow is dismissed.
        val infoItem = googlePlayPaymentHelper?.getInfoItem(sku)
        if (infoItem != null) {
            trackPurchaseEvent(
                sku,
                packageTitle,
                PaymentMode.GOOGLE_PLAY.toString(),
                "",
                AnalyticsEvent.CHECKING_SUBSCRIPTION_ON_ELSA_SEVER
            )
        } else {
            trackPurchaseEvent(
                sku = sku,
                purchaseItem = packageTitle,
                paymentMode = PaymentMode.GOOGLE_PLAY.toString(),
                reason = "purchased already by another user from same device",
                event = AnalyticsEvent.ON_PURCHASE_FAILED
            )
            AlertUtils.showToast(screen?.getString(R.string.already_subscribed_a_plan))
            googlePlayPaymentHelper?.dismiss()
            return
        }

        // The dialog cannot be cancelled, so every callback path has to dismiss it. Each one
        // checks that it is non-null and showing first.
        val loadingDialog = AlertUtils.getCustomProgressDialog(screen, screen?.getString(R.string.contacting_server))
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        PurchaseHelper.purchaseItem(infoItem, object : PurchaseHelper.PurchaseHelperCallback {
            override fun onAlreadyPurchased() {
                if (loadingDialog != null && loadingDialog.isShowing) {
                    loadingDialog.cancel()
                }
                trackPurchaseEvent(sku, packageTitle, PaymentMode.GOOGLE_PLAY.toString(), "", AnalyticsEvent.SUBSCRIPTION_ALREADY_AVAILABLE)
                AlertUtils.showToast(screen?.getString(R.string.already_subscribed_a_plan))
                googlePlayPaymentHelper?.setCompleted(true)
            }

            // The error dialog appears only when the network is reported available. Offline, the
            // loading dialog is just closed and nothing else is shown.
            override fun onPurchaseFailed(reason: String) {
                trackPurchaseEvent(sku, packageTitle, PaymentMode.GOOGLE_PLAY.toString(), reason, AnalyticsEvent.SUBSCRIPTION_CHECK_CANCELLED)
                if (loadingDialog != null && loadingDialog.isShowing) {
                    loadingDialog.cancel()
                }
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showOkDialog(screen, screen?.getString(R.string.app_name), screen?.getString(R.string.iap_message_error), object : AlertUtils.YesNoCallBack {
                        override fun onYesButtonPress() {
                            googlePlayPaymentHelper?.dismiss()
                        }

                        override fun onNoButtonPress() {}
                    })
                }
            }

            // A successful purchase is logged as restored and marks the helper completed, the same
            // as the already-purchased path, except for the event and the toast.
            override fun onPurchased() {
                if (loadingDialog != null && loadingDialog.isShowing) {
                    loadingDialog.cancel()
                }
                trackPurchaseEvent(sku, packageTitle, PaymentMode.GOOGLE_PLAY.toString(), "", AnalyticsEvent.SUBSCRIPTION_RESTORED)
                AlertUtils.showToast(screen?.getString(R.string.restoring_purchases))
                googlePlayPaymentHelper?.setCompleted(true)
            }
        })
    }

    /**
     * Builds the v1 popup-shown event from proPopupInfo. If that was never loaded, as on the v4
     * path, only the fixed fields and the pressed button are sent.
     */
    fun trackFreeTrialUpgradeToProScreen(pressStatus: String?) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        if (analyticsTracker != null) {
            val map = HashMap<String, String>()
            map["From"] = "Elsa Home Screen"

            proPopupInfo?.also {
                if (!it.titleText.isNullOrEmpty()) map["Title"] = it.titleText!!

                // The subtitle is sent only when both parts exist. It is joined with a space, for
                // example "Try Pro Plan " + " " + "7 days free".
                if (!it.subtitleText.isNullOrEmpty() && !it.subtitleTextHighlighted.isNullOrEmpty()) {
                    map["Subtitle Text"] = it.subtitleText!! + " " + it.subtitleTextHighlighted
                }

                if (!it.buttonText.isNullOrEmpty()) map["Button Text"] = it.buttonText!!
            }

            if (!pressStatus.isNullOrEmpty()) map["Button Pressed"] = pressStatus

            proPopupInfo?.also {
                if (!it.membershipPackage.isNullOrEmpty()) map["Link"] = it.membershipPackage!!
                if (!it.benefit1Text.isNullOrEmpty()) map["Benefit1 Text"] = it.benefit1Text!!
                if (!it.benefit2Text.isNullOrEmpty()) map["Benefit2 Text"] = it.benefit2Text!!

                // The under-button text is sent only once a price is known, prefixed with it, for
                // example "$9.99 per quarter after 7 days free". Call getCountryDependentPrice
                // first.
                if (!it.buttonUnderText.isNullOrEmpty() && price.isNullOrEmpty().not()) {
                    map["Button Under Text"] = price + " " + it.buttonUnderText
                }
            }

            // The ID and Version values are fixed for this event. Version is always "v1" here,
            // whatever popupVersion holds.
            map["ID"] = "Key 0"
            map["Version"] = VERSION_1

            analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SHOWN, map)
        }
    }

    fun trackFreeTrialUpgradeToProV2Screen(pressStatus: String?) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER) ?: return

        val map = HashMap<String, String>()
        map["From"] = "Elsa Home Screen"

        // The v3 model is used only when the version is exactly "v3". Any other value that reaches
        // here reads the v2 model.
        val proPopupInfo = if (popupVersion == VERSION_3) proPopupInfoV3
        else proPopupInfoV2

        proPopupInfo?.also {
            if (!it.titleText.isNullOrEmpty()) map["Title"] = it.titleText!!
            if (!it.subtitleText.isNullOrEmpty()) map["Subtitle Text"] = it.subtitleText!!
            if (!it.buttonText.isNullOrEmpty()) map["Button Text"] = it.buttonText!!
        }

        if (!pressStatus.isNullOrEmpty()) map["Button Pressed"] = pressStatus

        proPopupInfo?.also {
            if (!it.membershipPackage.isNullOrEmpty()) map["Link"] = it.membershipPackage!!

            // The first three benefit features are sent. A missing index or an empty text drops
            // that key.
            val benefit1 = it.benefits?.getOrNull(0)?.benefitFeature?.takeIf { text ->
                text.isNotEmpty()
            }
            if (benefit1 != null) map["Benefit1 Text"] = benefit1

            val benefit2 = it.benefits?.getOrNull(1)?.benefitFeature?.takeIf { text ->
                text.isNotEmpty()
            }
            if (benefit2 != null) map["Benefit2 Text"] = benefit2

            val benefit3 = it.benefits?.getOrNull(2)?.benefitFeature?.takeIf { text ->
                text.isNotEmpty()
            }
            // The key casing "Benefit3 text" differs from the other benefit keys. Analytics reads
            // it as a separate parameter name.
            if (benefit3 != null) map["Benefit3 text"] = benefit3

            if (!it.buttonUnderText.isNullOrEmpty() && !price.isNullOrEmpty())
                map["Button Under Text"] = "$price ${it.buttonUnderText}"
        }

        map["ID"] = "Key 0"
        // Unlike v1 tracking, the actual popup version is sent, or "" when it is null.
        map["Version"] = popupVersion.orEmpty()

        analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SHOWN, map)
    }

    /**
     * An empty press status means the screen was shown. "Cancel" and "Continue" record exit and
     * purchase-attempt events. Any other value records nothing.
     */
    fun trackFreeTrialUpgradeToProV4Screen(pressStatus: String?, firebaseId: String?) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER) ?: return

        val map = HashMap<String, String>()
        map["From"] = "FTUE"

        if (!firebaseId.isNullOrEmpty()) {
            map["Firebase_ID"] = firebaseId
        }

        when (pressStatus.isNullOrEmpty()) {
            true -> {
                // The raw remote value is read here, not the resolved config. With the key unset,
                // no Firebase_Config is sent, even though the bundled default is on screen.
                val android_ftue_freetrial_configuration = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                    ?.getString("android_ftue_freetrial_configuration")
                if (!android_ftue_freetrial_configuration.isNullOrEmpty()) {
                    map["Firebase_Config"] = android_ftue_freetrial_configuration
                        .replace("[{}\"]".toRegex(),"")
                }
                analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_SCREEN_SHOWN, map)
            }
            false -> {
                when (pressStatus) {
                    "Cancel" -> analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_SCREEN_EXIT, map)

                    "Continue" -> {
                        // The SKU is attached only to the purchase-attempt event, and only when it
                        // is non-empty.
                        if (sku.isNullOrEmpty().not())
                            map["SKU"] = sku!!

                        analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_PURCHASE_ATTEMPT, map)
                    }
                }
            }
        }
    }

    /**
     * Asks the payment helper to refresh details for the current SKU. A null SKU is sent as "".
     * Without a payment helper the callback is never invoked.
     */
    fun updateSku(callback: SuccessFailureCallback) {
        val skuList = ArrayList<String>()
        skuList.add(sku ?: "")

        if (skuList.isNotEmpty()) {
            googlePlayPaymentHelper?.checkSkus(skuList, callback)
        } else {
            callback.onFailure()
        }
    }
}
