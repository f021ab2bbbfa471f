package us.brinonex.elsa.screens.helper

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firebase.model.NewReleasesModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.SeeOfferScreen
import us.brinonex.elsa.utils.StringUtils

class VIPEventPopupHelper(val activity: ScreenBase) {
    /**
     * Read once at construction, so remote config changes are not seen by an existing helper.
     */
    private val vipEventModel: NewReleasesModel? = ExploreNewReleasesHelper.getVipEventModel()
    private var prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
    private var dialog: Dialog? = null

    fun isAvailable(): Boolean {
        return vipEventModel != null
    }

    fun isEnabled(): Boolean {
        // Shown only when the stored popup status is explicitly false; a null preference store
        // disables it.
        return isAvailable() && (prefs?.vipEventPopupStatus == false)
    }

    /**
     * Does nothing when there is no VIP event entry in remote config.
     */
    fun showPopup() {
        vipEventModel?.let { vipEventModel ->
            dialog = Dialog(activity)
            dialog?.setContentView(R.layout.dialog_vip_event_popup)

            val title = dialog?.findViewById<TextView>(R.id.title_text)
            val description = dialog?.findViewById<TextView>(R.id.description_text)
            val continueBtn = dialog?.findViewById<TextView>(R.id.continue_button)
            val laterBtn = dialog?.findViewById<TextView>(R.id.later_button)
            val popupTopBg = dialog?.findViewById<ImageView>(R.id.popup_top_bg)

            popupTopBg?.let {
                val topBgImageUrl = vipEventModel.popupImage ?: ""
                Glide.with(activity)
                        // Load the popup image from its URL.
                        .load(Uri.parse(if (topBgImageUrl.isEmpty().not()) topBgImageUrl else ""))
                        // Default placeholder while loading the image.
                        .placeholder(R.drawable.category_topic_placeholder)
                        .into(it)
            }

            title?.let {
                // Falls back to the bundled title when the key does not resolve.
                it.text = StringUtils.getStringFromKey(activity, vipEventModel.title, activity.getString(R.string.explore_vip_event_title))
            }

            description?.let {
                it.text = StringUtils.getStringFromKey(activity, vipEventModel.description, activity.getString(R.string.explore_vip_event_subtitle))
            }

            continueBtn?.let {
                it.text = StringUtils.getStringFromKey(activity, vipEventModel.popupContinueButton, activity.getString(R.string.get_early_access_now))
            }

            continueBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Without a web view URL the click does nothing: no tracking and the dialog
                    // stays open.
                    vipEventModel.action.webView?.let {
                        SeeOfferScreen.callWebViewLoadUrl(activity, it)
                        trackPopupAction("Get Early Access")
                        cancel()
                    }
                }
            })

            laterBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    trackPopupAction("Later")
                    cancel()
                }
            })

            GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
                    ?.recordEvent(AnalyticsEvent.ELSA_VIP_EVENT_POPUP_SHOWN)

            // Define dialog layout params.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            val colorDrawable = ColorDrawable(ContextCompat.getColor(activity, R.color.black_dim_transparent))
            dialog?.window?.setBackgroundDrawable(colorDrawable)

            // Outside taps are ignored so the user has to pick one of the two buttons.
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.show()

            // Marked as shown right after display, so isEnabled returns false from then on even if
            // no button is pressed.
            prefs?.vipEventPopupStatus = true
        }
    }

    fun cancel() {
        // Safe to call before showPopup since the dialog is then null.
        dialog?.cancel()
    }

    private fun trackPopupAction(buttonPressed: String) {
        val params = HashMap<String, String>()
        // Records which button closed the popup under a single parameter key.
        params["Button Pressed"] = buttonPressed
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
                ?.recordEventWithParams(AnalyticsEvent.ELSA_VIP_EVENT_POPUP_ACTION, params)
    }
}
