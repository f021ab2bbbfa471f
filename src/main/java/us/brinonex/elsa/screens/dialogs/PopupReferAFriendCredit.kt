package us.brinonex.elsa.screens.dialogs

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.HashMap
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.InviteFriendHelper
import us.brinonex.elsa.screens.helper.InviteFriendLinkGenerator
import us.brinonex.elsa.screens.home.SeeOfferScreen
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

class PopupReferAFriendCredit(
    private val activity: ScreenBase,
    private val inviteFriendHelper: InviteFriendHelper?,
    analyticsTracker: AnalyticsTracker) {
    private var dialog: AlertDialog? = null

    fun cancel() {
        dialog?.cancel()
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    fun showInviteFriendPopup() {
        // The image is rounded only on the top corners, with a 16 radius, to match the top of the
        // card.
        val bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.invite_friend_event_hud_popup_bg)
        val width = bitmap.width
        val height = bitmap.height
        val imageRounded = ViewUtils.getRoundedCornerBitmap(activity, bitmap, width, height, 16, true, true, false, false)

        val builder = AlertDialog.Builder(activity)
        val view = View.inflate(activity, R.layout.dialog_invite_friend_popup, null)
        builder.setView(view)

        dialog = builder.create()

        val button = view.findViewById(R.id.invite_friend_button) as TextView
        val laterButton = view.findViewById(R.id.later_button) as TextView
        val bgTopPopup = view.findViewById(R.id.popup_top_bg) as ImageView

        bgTopPopup.setImageBitmap(imageRounded)

        // The reward id is always "credit" for this popup.
        button.setOnClickListener {
            // Generate Link
            val rewardId = "credit"
            InviteFriendLinkGenerator(activity, rewardId,
                    activity.getString(R.string.study_english_with_me),
                    activity.getString(R.string.elsas_award_winning_ai_speech)
            ).generateLink()
        }

        laterButton.setOnClickListener {
            cancel()
        }

        val friendsAccepted = inviteFriendHelper?.getTotalFriendsAccepted() ?: 0
        // Tracking uses the tracker from the global context, not the one passed to the
        // constructor, and is skipped when it is absent.
        val analyticsTracker1 = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker1?.let { tracker ->
            val eventParams = HashMap<String, Any?>()
            eventParams.put("Friends Accepted", friendsAccepted)
            // Pro users always report zero lessons earned; otherwise the value may be null when
            // there is no helper.
            eventParams.put("Lessons Earned", if (SubscriptionUtils.isElsaPro()) 0 else inviteFriendHelper?.getTotalLessonEarned())

            tracker.recordEventWithParams(AnalyticsEvent.INVITE_FRIEND_SCREEN_SHOWN, eventParams)
        }

        // A transparent window background lets the rounded layout show. Only the later button can
        // close this popup because outside touches are ignored.
        dialog?.apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
            show()
        }
    }


    fun showPopup() {
        val friendPaywallContent = inviteFriendHelper?.getFriendPaywallContent()
        // Nothing is shown while this popup is already open, or when no paywall content exists.
        if (!isShowing() && friendPaywallContent != null) {
            val builder = AlertDialog.Builder(activity)
            val inflater = LayoutInflater.from(activity)
            val viewGroup = activity.window.decorView
            // The view is inflated against the decor view only for layout params; false keeps it
            // from being attached there.
            val view = inflater.inflate(R.layout.dialog_refer_a_friend_credit, viewGroup as ViewGroup, false)
            builder.setView(view)

            val paywallTitleText = view.findViewById<TextView>(R.id.paywall_title_text)
            val upgradeNowText = view.findViewById<TextView>(R.id.upgrade_now_text)
            val upgradeNowButton = view.findViewById<TextView>(R.id.upgrade_now_button)
            val inviteFriendText = view.findViewById<TextView>(R.id.invite_friend_text)
            val inviteFriendButton = view.findViewById<TextView>(R.id.invite_friend_button)

            val close = view.findViewById<ImageView>(R.id.close)
            close.setOnClickListener {
                cancel()
            }

            paywallTitleText.text = friendPaywallContent.paywallTitleText
            upgradeNowText.text = friendPaywallContent.paywallUpgradeNowTitleText
            upgradeNowButton.text = friendPaywallContent.paywallUpgradeNowButtonText
            inviteFriendText.text = friendPaywallContent.paywallInviteFriendTitleText
            inviteFriendButton.text = friendPaywallContent.paywallInviteFriendButtonText

            val lessonListModel = inviteFriendHelper?.getLessonListModel()

            // Invite controls appear only when the lesson list model asks for them; a null model
            // hides them.
            if (lessonListModel?.flagInvite == true) {
                inviteFriendButton.visibility = View.VISIBLE
                inviteFriendText.visibility = View.VISIBLE

                inviteFriendButton.text = friendPaywallContent.paywallInviteFriendButtonText

                // An empty or missing reward id falls back to "credit".
                val rewardId = if (!StringUtils.isNullOrEmpty(lessonListModel!!.rewardId)) lessonListModel.rewardId else "credit"
                inviteFriendButton.setOnClickListener {
                    InviteFriendLinkGenerator(
                        activity, rewardId,
                        friendPaywallContent.shareLinkSubject,
                        friendPaywallContent.shareLinkBody
                    ).generateLink()
                }
            } else {
                inviteFriendButton.visibility = View.GONE
                inviteFriendText.visibility = View.GONE
            }

            upgradeNowButton.setOnClickListener {
                val specialOfferUrl = lessonListModel?.specialOfferUrl
                // Without a special offer link the usual upgrade flow opens; otherwise the offer
                // opens in a web view, but only while the activity is still open.
                if (specialOfferUrl == null || specialOfferUrl.isEmpty()) {
                    ScreenTransitionUtils.onUpgradeButtonPress(activity, "Elsa Level List Screen")
                } else {
                    if (!activity.isActivityClosed) {
                        SeeOfferScreen.callWebViewLoadUrl(activity, specialOfferUrl)
                    }
                }
                // The popup closes on either path.
                cancel()
            }

            // Since a new dialog is stored here, cancel() and isShowing() refer to the most recent
            // popup.
            dialog = builder.create()
            dialog?.apply {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

}
