package us.brinonex.elsa.screens.level

import com.google.gson.GsonBuilder

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.post.RedeemLesson
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralInfo
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.helper.ContentDownloadHelper
import us.brinonex.elsa.screens.helper.InviteFriendHelper
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.NetworkUtils

class ClaimLevelHelper(private val activity: LevelsScreenActivity) {

    private fun downloadLevelContent() {
        val contentDownloadHelper = ContentDownloadHelper(activity)
        val callback = object : ContentDownloadHelper.ContentDownloadCallBack {
            override fun onSuccess() {
                if (activity.isActivityClosed) {
                    // screen not running
                    return
                }

                activity.refreshScreen()
            }

            override fun onFailure(message: String?, description: String?) {
                if (activity.isActivityClosed) {
                    // screen not running
                    return
                }

                // On a failed download the retry dialog appears only when the network is
                // available; retry restarts the download only, not the redeem.
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showYesNoDialog(activity, activity.getString(R.string.app_name),
                            activity.getString(R.string.something_went_wrong), object : AlertUtils.YesNoCallBack {
                        override fun onYesButtonPress() {
                            downloadLevelContent()
                        }

                        override fun onNoButtonPress() {}
                    })
                }
            }
        }

        contentDownloadHelper.setResult(callback)
        contentDownloadHelper.downloadContent(true)
    }

    fun claimLevel(lessonList: List<Int>, submoduleId: String?, submoduleName: String?, moduleId: String?) {
        // Nothing is sent and no dialog shown for an empty or null lesson list.
        if (ListUtils.isNullOrEmpty(lessonList)) {
            return
        }

        val progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.download_level))
        // The dialog cannot be dismissed by the user, so the screen stays blocked until the
        // response or failure callback closes it.
        progressDialog.setCancelable(false)
        progressDialog.show()

        val call = UserServerClientConfig.getUserServerInterface().redeemLessons(RedeemLesson(lessonList))
        val startTime = System.currentTimeMillis()

        call.enqueue(object : CustomCallback<Void>() {

            override fun response(call: Call<Void>, response: Response<Void>) {
                // Callbacks can arrive after the screen closed; then the dialog is left alone and
                // nothing is recorded.
                if (activity.isActivityClosed) {
                    // screen not running
                    return
                }

                if (progressDialog.isShowing) {
                    progressDialog.cancel()
                }

                if (response.isSuccessful) {
                    val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS)
                    val referralInfo = prefs?.referralInfo
                    if (prefs != null && referralInfo != null) {
                        // Rebuilds the stored referral info with one credit fewer, since a level
                        // claim spends a credit; e.g. creditsLeft 3 becomes 2. This runs only on a
                        // successful redeem.
                        val referral = ReferralInfo(referralInfo.numOfInvitesSend, referralInfo.numOfFriendsAccepted,
                                referralInfo.numOfNewFriends, referralInfo.referralFriends, referralInfo.lessons,
                                referralInfo.highlightReferrals(), referralInfo.latestLessonRewarded,
                                referralInfo.creditsWon, referralInfo.creditsLeft - 1)
                        prefs.updateReferralInfo(referral)

                        val inviteFriendHelper = InviteFriendHelper(activity, prefs)
                        inviteFriendHelper.doStatusCheck()
                    }

                    // Level content is downloaded only after the server accepts the redeem;
                    // onClaimSuccess fires when that download finishes.
                    downloadLevelContent()
                    // An empty reason is passed on success so no Reason attribute is recorded.
                    handleClaimResult(lessonList, submoduleId, submoduleName, moduleId,
                            "",
                            "OK", System.currentTimeMillis() - startTime)
                } else {
                    val error = RetrofitUtils.getErrorMessage(response)
                    handleClaimResult(lessonList, submoduleId, submoduleName, moduleId,
                            error, "NOT OK", System.currentTimeMillis() - startTime)
                }
            }

            override fun failure(call: Call<Void>, t: Throwable) {
                if (activity.isActivityClosed) {
                    // screen not running
                    return
                }

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                val error = RetrofitUtils.getErrorMessage(t)
                handleClaimResult(lessonList, submoduleId, submoduleName, moduleId,
                        error, "NOT OK", System.currentTimeMillis() - startTime)
            }
        })
    }

    private fun handleClaimResult(lessonList: List<Int>?, submoduleId: String?, submoduleName: String?, moduleId: String?,
                                  reason: String?, status: String?, responseTime: Long) {
        // Show error dialog (if required)
        if (status == "NOT OK" && NetworkUtils.isNetworkAvailable(true)) {
            AlertUtils.showYesNoDialog(activity, activity.getString(R.string.app_name),
                    activity.getString(R.string.something_went_wrong), object : AlertUtils.YesNoCallBack {
                override fun onYesButtonPress() {
                    // Retry resends the whole claim, including a new progress dialog and redeem
                    // call; lessonList is non-null here because claimLevel never passes null.
                    claimLevel(lessonList!!, submoduleId, submoduleName, moduleId)
                }

                override fun onNoButtonPress() {}
            })
        }

        // Record analytics event
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        if (analyticsTracker != null) {
            val attr = HashMap<String, Any?>()
            if (!reason.isNullOrEmpty()) {
                attr["Reason"] = reason
            }
            attr["Endpoint"] = "referral/redeem"
            // Lessons are recorded as a JSON array string, or an empty string when there are none.
            attr["Lessons"] = if (lessonList.isNullOrEmpty()) "" else GsonBuilder().create().toJson(lessonList)
            if (!moduleId.isNullOrEmpty()) {
                attr["Module Id"] = moduleId
            }
            if (!submoduleId.isNullOrEmpty()) {
                attr["Submodule Id"] = submoduleId
            }
            if (!submoduleName.isNullOrEmpty()) {
                attr["Submodule Name"] = submoduleName
            }
            attr["Reward"] = "Unlock A Level"
            attr["Status"] = status
            // Response time is milliseconds from just before the request was enqueued to callback
            // handling.
            attr["Response Time"] = responseTime
            attr["Network Type"] = NetworkUtils.getNetworkType()
            analyticsTracker.recordEventWithParams(AnalyticsEvent.CLAIM_REWARD, attr)
        }
    }
}
