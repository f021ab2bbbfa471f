package us.brinonex.elsa.screens.helper

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Parcelable

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.analytics.ServerRequestEventTracker
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.receive.bucket.InviteFriendRefLink
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.share.ApplicationSelectorReceiver
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Builds a referral link on the server and opens a share chooser for it. An empty reward, title or
 * message falls back to a default or is left out of the request and analytics.
 */
class InviteFriendLinkGenerator(private val activity: ScreenBase, private val reward: String, private val title: String, private val message: String) {

    companion object {
        const val INVITE_FRIEND_FEATURE: String = "invite_friend"
    }

    private fun shareLink(sharedUrl: String?) {
        // A missing link means nothing is shared and no error is shown.
        if (sharedUrl.isNullOrEmpty()) {
            return
        }

        try {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"

            var shareTitle = "How good is your English pronunciation?"
            if (!StringUtils.isNullOrEmpty(title)) {
                shareTitle = title
            }

            var shareMessage = "Elsa is an app that speaks English with me. Try it with me."
            if (!StringUtils.isNullOrEmpty(message)) {
                shareMessage = message
            }

            share.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
            share.putExtra(Intent.EXTRA_TEXT, "$shareMessage $sharedUrl?~channel=recent_contact #ELSASpeak")

            val listOfApps = activity.getPackageManager().queryIntentActivities(share, 0)
            // If no app can handle text/plain, nothing is shown and the user gets no feedback.
            if (listOfApps.isNotEmpty()) {
                val list = ArrayList<Intent>()
                // Each installed target gets its own intent, tagged with a channel suffix named
                // after that app's label, so the link records which app it went through.
                listOfApps.forEach {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                    val channel = getChannelSuffix(it)
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + sharedUrl + channel + " #ELSASpeak")
                    intent.`package` = it.activityInfo.packageName.lowercase()
                    list.add(intent)
                }

                val selectedAppIntent = Intent(activity, ApplicationSelectorReceiver::class.java)
                selectedAppIntent.putExtra("~referring_link", sharedUrl)
                selectedAppIntent.putExtra("~feature", INVITE_FRIEND_FEATURE)
                selectedAppIntent.putExtra("reward", reward)

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the extras
                // from the latest call replace any earlier link or reward.
                val pendingIntent: PendingIntent = PendingIntent.getBroadcast(activity, 0,
                        selectedAppIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                //for android version 5.1(Lollipop) compatibility since chooser does not have pendingIntent overload
                val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    Intent.createChooser(share, "Share Via",
                            pendingIntent.intentSender)
                else
                    Intent.createChooser(share, "Share Via")

                // These per-app intents show as the initial choices, ahead of the generic share
                // intent, whose text carries the fixed "recent_contact" channel.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toTypedArray<Parcelable>())
                activity.startActivity(chooser)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun trackShare(url: String?) {
        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        if (tracker != null) {
            val params = HashMap<String, String>()

            if (url != null && url.isNotEmpty()) {
                params["Link"] = url
            }

            params["feature"] = INVITE_FRIEND_FEATURE

            if (!StringUtils.isNullOrEmpty(reward)) {
                params["Referral Reward"] = reward
            }

            tracker.recordEventWithParams(AnalyticsEvent.USER_SHARED, params)
        }
    }

    fun generateLink() {
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return
        }

        val progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.resources.getString(R.string.loading))
        progressDialog.setCancelable(false)
        progressDialog.show()

        val requestProps = HashMap<String, String>()
        if (!StringUtils.isNullOrEmpty(reward)) {
            requestProps["Referral Reward"] = reward
        }

        val tracker = ServerRequestEventTracker("GET", "referral/link", requestProps)
        tracker.onStart(false)

        val callable = UserServerClientConfig.getUserServerInterface().getLink(reward)

        callable.enqueue(object : CustomCallback<InviteFriendRefLink>() {
            override fun failure(call: Call<InviteFriendRefLink>?, t: Throwable?) {
                dismissProgress(progressDialog)
                tracker.onFinish("NOT OK", RetrofitUtils.getErrorMessageAmplitude(t))
                // The failure toast appears only when the network is still up. Without it, the
                // user would also get the offline prompt from isNetworkAvailable(true).
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showShortToast(activity.resources.getString(R.string.failed_to_load_details_try_again))
                }
            }

            override fun response(call: Call<InviteFriendRefLink>?, response: Response<InviteFriendRefLink>?) {
                // The dialog is dismissed before anything else so it never stays open on any path.
                // It cannot be cancelled by the user.
                dismissProgress(progressDialog)
                if (response != null && response.isSuccessful && response.body() != null) {
                    tracker.onFinish()
                    val refLinkResult: InviteFriendRefLink? = response.body()
                    val sharedUrl: String? = refLinkResult?.referralURL

                    // Below API 22 the chooser has no IntentSender callback, so the share is
                    // counted here as soon as the link arrives, whether or not the user picks an
                    // app.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        //track the share analytics for android 5.1 and below, since on newer versions the event is tracked through the broadcast receiver
                        trackShare(sharedUrl)
                    }

                    shareLink(sharedUrl)
                } else {
                    AlertUtils.showShortToast(activity.resources.getString(R.string.failed_to_load_details_try_again))
                    // A null response is reported with code -1.
                    tracker.onFinish("NOT OK", response?.toString(), response?.code() ?: -1)
                }
            }
        })
    }

    private fun getChannelSuffix(resolveInfo: ResolveInfo?): String {
        var channelSuffix = ""
        if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.applicationInfo != null) {
            val channelName =
                resolveInfo.activityInfo.applicationInfo.loadLabel(activity.getPackageManager())
                    .toString()
            if (!StringUtils.isNullOrEmpty(channelName)) {
                // For example, the label "My Chat" gives "?~channel=my_chat". A null or empty
                // label gives no suffix.
                channelSuffix = "?~channel=" + channelName.replace(" ", "_").lowercase()
            }
        }

        return channelSuffix
    }

    private fun dismissProgress(progressDialog: CustomProgressDialog?) {
        // Skips the cancel once the activity is closed, because the callback can arrive after the
        // screen has gone.
        if (!activity.isActivityClosed() && progressDialog != null && progressDialog.isShowing) {
            progressDialog.cancel()
        }
    }
}
