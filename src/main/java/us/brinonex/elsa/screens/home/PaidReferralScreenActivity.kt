package us.brinonex.elsa.screens.home

import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.ServerRequestEventTracker
import us.brinonex.elsa.analytics.AnalyticsTracker

import java.util.HashMap

import helper.PendingIntentUtils

import us.brinonex.elsa.global.GlobalContext

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.api.user.server.model.receive.bucket.InviteFriendRefLink
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.share.ApplicationSelectorReceiver
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.AlertUtils

import retrofit2.Callback
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.retrofit.RetrofitUtils

/**
 * Shows the reward texts from the launching intent and fetches a referral link that the user can
 * share or copy.
 */
class PaidReferralScreenActivity : ScreenBase() {

    private val clipLabel = "Elsa share link"
    /**
     * Stays empty until the referral request succeeds, so a copy or share made before then uses an
     * empty link.
     */
    var referralLink = ""

    override fun getScreenName(): String {
        return "Paid Referral Screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_paid_referral_screen)

        // Either extra may be absent; these nulls go straight into the title and description
        // formatting, and are replaced with "" only on the share path.
        val rewardUser = intent.getStringExtra("pr.referrer.offer")
        val rewardFriends = intent.getStringExtra("pr.friends.offer")

        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.recordEvent(AnalyticsEvent.REFERRAL_PAGE_OPENED)

        val titleTv: TextView = findViewById(R.id.tv_referral_title)
        val descriptionTv: TextView = findViewById(R.id.tv_referral_description)
        val shareButton: TextView = findViewById(R.id.share_button)
        val closeButton: ImageView = findViewById(R.id.iv_referral_back)
        val copyButton: LinearLayout = findViewById(R.id.ll_copy_to_clip_board)
        val linkTv: TextView = findViewById(R.id.tv_share_link)
        linkTv.text = referralLink
        titleTv.text = String.format(
            getString(R.string.referral_title),
            rewardUser,
            rewardFriends
        )
        descriptionTv.text = String.format(
            getString(R.string.referral_description),
            rewardUser,
            rewardFriends
        )

        shareButton.setOnClickListener { onShareClicked(analyticsTracker, this, rewardUser, rewardFriends) }
        closeButton.setOnClickListener { onBackClicked(this) }
        copyButton.setOnClickListener { onCopyLinkClicked(analyticsTracker, this) }

        // Starts the fetch only after the views are bound, because the response writes into
        // linkTv.
        loadReferralLink(linkTv)
    }

    private fun shareReferralLink(rewardUser: String, rewardFriends: String) {
        try {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
            }
            val shareSubject = String.format(getString(R.string.referral_share_email_subject), rewardUser, rewardFriends)
            val shareContent = String.format(getString(R.string.referral_share_email_body), rewardUser, rewardFriends)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            // The link is added after the body text, separated by a space.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "$shareContent $referralLink")

            // On API 22 and up, the share is tracked through this receiver, which gets the rewards
            // and link when the user picks a target app.
            val receiverIntent = Intent(this, ApplicationSelectorReceiver::class.java)
            receiverIntent.putExtra("referrer_reward", rewardUser)
            receiverIntent.putExtra("freinds_reward", rewardFriends)
            receiverIntent.putExtra("~referring_link", referralLink)
            receiverIntent.putExtra("~feature", "Paid Referral")
            // Request code 0 with the same receiver component means each share reuses one
            // PendingIntent slot, with the flags deciding how its extras are updated.
            val pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntentUtils.Flags.flags())

            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent.createChooser(shareIntent, "Share Via", pendingIntent.intentSender)
            } else {
                // Older versions cannot report the chosen target, so the share event is tracked
                // right away, before the chooser opens.
                trackShareEvent(rewardUser, rewardFriends)
                Intent.createChooser(shareIntent, "Share Via")
            }
            startActivity(intent)
        } catch (e: Exception) {
            AlertUtils.showErrorToast(getString(R.string.something_went_wrong))
            e.printStackTrace()
        }
    }

    private fun trackShareEvent(rewardUser: String, rewardFriends: String) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.let {
            val params = HashMap<String, Any>()
            params["feature"] = "Paid Referral"
            params["Referral Reward"] = rewardUser
            params["Friends Reward"] = rewardFriends
            it.recordEventWithParams(AnalyticsEvent.USER_SHARED, params)
        }
    }

    private fun copyLinkToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(clipLabel, referralLink)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Saved to clip board", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a loading dialog and asks for the referral link; on failure it offers a retry, which
     * calls this method again with the same view.
     */
    private fun loadReferralLink(linkTv: TextView) {
        val loadingDialog = AlertUtils.getCustomProgressDialog(this, getString(R.string.loading))
        loadingDialog.show()

        val params = HashMap<String, Any>()
        params["feature"] = "Paid Referral"

        val analyticsRequest = ServerRequestEventTracker("GET", "referral/user-referral", params)
        // This request object is only used to log the result here.
        analyticsRequest.onStart(false)

        val call = UserServerClientConfig.getUserServerInterface().getPRLink()
        call?.enqueue(object : Callback<InviteFriendRefLink> {
            override fun onFailure(call: Call<InviteFriendRefLink>, t: Throwable) {
                // Callbacks can arrive after the screen is gone; returning early avoids dialogs on
                // a destroyed activity.
                if (isActivityClosed())
                    return
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                analyticsRequest.onFinish("NOT OK", RetrofitUtils.getErrorMessageAmplitude(t))
                NetworkUtils.isNetworkAvailable(true)
                AlertUtils.showRetryDialog(this@PaidReferralScreenActivity,
                    getString(R.string.app_name),
                    getString(R.string.failed_to_load_details_try_again),
                    object : AlertUtils.DialogListener {
                        override fun onPositiveClick() {
                            loadReferralLink(linkTv)
                        }

                        override fun onNegativeClick() {
                            // Dismissing the retry dialog leaves the screen, because the page has
                            // no use without a link.
                            onBackPressed()
                        }
                    })
            }

            override fun onResponse(call: Call<InviteFriendRefLink>, response: Response<InviteFriendRefLink>?) {
                if (isActivityClosed())
                    return
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                // A success response whose body has a null or empty URL is treated as a failure,
                // so referralLink changes only when there is a non-empty value.
                if (response != null && response.isSuccessful && !response.body()?.referralURL.isNullOrEmpty()) {
                    analyticsRequest.onFinish()
                    referralLink = response.body()?.referralURL ?: ""
                    linkTv.text = referralLink
                } else {
                    // Uses -1 as the code when there is no response object.
                    analyticsRequest.onFinish("NOT OK", response?.toString(), response?.code() ?: -1)
                    AlertUtils.showRetryDialog(this@PaidReferralScreenActivity,
                        getString(R.string.app_name),
                        getString(R.string.failed_to_load_details_try_again),
                        object : AlertUtils.DialogListener {
                            override fun onPositiveClick() {
                                loadReferralLink(linkTv)
                            }

                            override fun onNegativeClick() {
                                onBackPressed()
                            }
                        })
                }
            }
        })
    }

    private fun onBackClicked(activity: PaidReferralScreenActivity) {
        activity.onBackPressed()
    }

    private fun onCopyLinkClicked(analyticsTracker: AnalyticsTracker?, activity: PaidReferralScreenActivity) {
        if (analyticsTracker != null) {
            analyticsTracker.recordEvent(AnalyticsEvent.LINK_COPY_BUTTON_PRESS)
        }
        activity.copyLinkToClipboard()
    }

    private fun onShareClicked(
        analyticsTracker: AnalyticsTracker?,
        activity: PaidReferralScreenActivity,
        rewardUser: String?,
        rewardFriends: String?
    ) {
        analyticsTracker?.recordEvent(AnalyticsEvent.SHARE_BUTTON_PRESS)
        activity.shareReferralLink(rewardUser ?: "", rewardFriends ?: "")
    }

}
