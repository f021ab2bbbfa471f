package us.brinonex.elsa.screens.helper

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firebase.model.VersionUpgradeModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.LocaleHelper

/**
 * Shows the upgrade prompt for this build; the dialog reads the model that needForceUpdate last
 * parsed.
 */
class VersionInfoChecker(
    private val activity: ScreenBase,
    private val callback: AlertUtils.YesNoCallBack?
) {

    companion object {

        /**
         * Shared across instances: showVersionUpgradeDialog does nothing until needForceUpdate has
         * stored a model here.
         */
        private var cachedUpgradeModel: VersionUpgradeModel? = null

        @JvmStatic
        fun needForceUpdate(): Boolean {
            val remoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
            val json = remoteConfig?.getString("android_version_upgrade") ?: ""
            // Reparsed on every call, so a failed or empty parse clears the model left by an
            // earlier call.
            cachedUpgradeModel = GsonFactory.fromJson("android_version_upgrade", json, VersionUpgradeModel::class.java) as? VersionUpgradeModel
            // No remote config or unparsable JSON means no forced update.
            val model = cachedUpgradeModel ?: return false

            // 272 is the version code of this build.
            if (model.minimumSupportedVersion != 0 && 272 < (model.minimumSupportedVersion ?: 0)) {
                return true
            }

            // Listed version codes are forced to update even when at or above the minimum.
            if (!model.specificVersions.isNullOrEmpty()) {
                model.specificVersions?.forEach {
                    if (it == 272) {
                        return true
                    }
                }
            }

            return false
        }
    }

    fun showVersionUpgradeDialog() {
        val model = cachedUpgradeModel ?: return
        var text: CharSequence = activity.getString(R.string.app_update_message)
        if (!model.messageContents.isNullOrEmpty()) {
            val deviceLanguage = LocaleHelper.getLanguage(activity)
            // A device-language match wins at once; an English entry is only a fallback, and the
            // string resource stays when neither matches.
            for (content in model.messageContents ?: emptyList()) {
                if (content.language.equals(deviceLanguage, true) && !content.upgradeText.isNullOrEmpty()) {
                    text = content.upgradeText
                    break
                }

                if (content.language.equals(Language.ENGLISH.languageCode, true) && !content.upgradeText.isNullOrEmpty()) {
                    text = content.upgradeText
                }
            }
        }

        // Record info message shown analytics event.
        val tracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        tracker?.recordEventWithParams(AnalyticsEvent.INFO_MESSAGE_SHOWN, HashMap<String, Any?>().apply {
            // The text key is left out rather than sent empty.
            if (text.isNotEmpty()) {
                put("Text", text)
            }
        })

        // Recorded before the dialog is built, so it counts as shown even if show() fails.
        GlobalContext.get(GlobalContext.RUN_TIME_CONFIG).onVersionUpgradePopupShown()
        val alertBuilder = AlertDialog.Builder(activity)
        alertBuilder.setTitle(activity.getString(R.string.app_name))
        alertBuilder.setIcon(R.drawable.elsa_logo_footer)
        alertBuilder.setMessage(text)
        // The callback runs before the store page opens, so it cannot observe whether the launch
        // succeeded.
        alertBuilder.setPositiveButton(activity.getString(R.string.update), DialogInterface.OnClickListener { dialog, which ->
            callback?.onYesButtonPress()
            val marketUri = Uri.parse("https://play.google.com/store/apps/details?id=us.brinonex.elsa")
            val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
            activity.startActivity(marketIntent)
        })
        alertBuilder.setNegativeButton(activity.getString(R.string.remind_me_later), DialogInterface.OnClickListener { dialog, which -> callback?.onNoButtonPress() })
        alertBuilder.show()
    }
}
