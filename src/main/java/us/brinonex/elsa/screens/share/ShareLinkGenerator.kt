package us.brinonex.elsa.screens.share

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View

import androidx.core.content.FileProvider

import helper.PendingIntentUtils

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.BuildConfig
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.general.server.client.GenericClientConfig
import us.brinonex.elsa.api.general.server.client.GenericClientInterface
import us.brinonex.elsa.api.general.server.model.BranchRefLinkInfo
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.config.AppEnvMode
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.level.raffle.RaffleEventHelper
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Builds a Branch short link for one share feature, resolves it to a referral id and opens a
 * chooser carrying the link. It caches the link and id, so repeat calls on the same instance skip
 * the network calls.
 */
class ShareLinkGenerator(val activity: ScreenBase,
                         val feature: String?,
                         val shareBody: String,
                         val shareEmailSubject: String,
                         val controlParams: HashMap<String, String>) {

    /**
     * Picks the Branch key from the app environment mode, so a dev build never queries with the
     * production key.
     */
    private val branchKey: String = if (AppConfig.APP_ENV_MODE == AppEnvMode.PROD) BuildConfig.BRANCH_PROD_KEY else BuildConfig.BRANCH_DEV_KEY
    /**
     * The empty string means "no link yet". share() treats only empty as uncached, so this must
     * never be set to null before share() runs.
     */
    private var shareLink: String? = ""
    private var refId: String? = ""

    companion object {
        /**
         * Fire-and-forget link generation. The result is dropped by NoOpLinkCreateListener, so
         * this runs only for Branch's side effects.
         */
        fun generateLink(activity: ScreenBase,
                         controlParams: Map<String, String>) {
            val properties = LinkProperties()
            for ((key, value) in controlParams) {
                properties.addControlParameter(key, value)
            }
            BranchUniversalObject().generateShortUrl(activity, properties, NoOpLinkCreateListener)
        }
    }

    private fun applyControlParams(properties: LinkProperties) {
        controlParams?.let {
            if (it.isNotEmpty()) {
                for ((key, value) in it) {
                    properties.addControlParameter(key, value)
                }
            }
        }
    }

    /**
     * The overload lets Java callers use share() without a bitmap, which falls back to a text
     * share.
     */
    @JvmOverloads
    fun share(bitmap: Bitmap? = null) {
        val dialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
        dialog.show()

        // The first call creates the short link. Later calls reuse shareLink and fetch the
        // referral id only if the earlier lookup gave none.
        if (shareLink!!.isEmpty()) {
            //Create a BranchUniversalObject with some links and data
            val buo = BranchUniversalObject()
            //Create a LinkProperties object to specify a feature and filter some services
            val linkProperties = LinkProperties()
                    .setFeature(feature)
            applyControlParams(linkProperties)

            buo.generateShortUrl(activity, linkProperties, object : Branch.BranchLinkCreateListener {
                override fun onLinkCreate(url: String?, error: BranchError?) {
                    if (error == null) {
                        // The referrable URL is formed now, share the link.
                        shareLink = url
                        // A null url with a null error would be stored here, and the !! would
                        // throw inside the callback.
                        fetchReferralLink(shareLink!!, dialog, bitmap)

                    } else if (!(activity.isActivityClosed)) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }

                        // The toast shows only when the network is up, presumably because the
                        // network check handles the offline message itself.
                        if (NetworkUtils.isNetworkAvailable(true)) {
                            AlertUtils.showToast(activity.getString(R.string.something_went_wrong))
                        }
                    }
                }
            })
        } else {
            if (refId.isNullOrEmpty()) {
                fetchReferralLink(shareLink!!, dialog, bitmap)
            } else {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                // Below API 22 the chooser can't report the chosen app through an IntentSender, so
                // the share is logged here before the chooser opens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    recordShareEvent()
                }

                bitmap?.let {
                    shareImage(shareLink!!, refId, shareEmailSubject, shareBody, it)
                } ?: shareText(shareLink!!, refId, shareEmailSubject, shareBody)
            }
        }
    }

    fun shareWithBitmap(shareLayout: View?) {
        // A view that has not been laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException.
        val bitmap: Bitmap? = shareLayout?.let { captureView(it, it.width, it.height) }
        bitmap?.let { share(it) }
    }

    /**
     * Looks up the referral id for a Branch link. Both failure and success still open the share
     * sheet, with refId null after a failure.
     */
    private fun fetchReferralLink(branchRef: String, dialog: CustomProgressDialog, bitmap: Bitmap?) {
        val branchInterface: GenericClientInterface = GenericClientConfig.getBranchInterface()
        val call: Call<BranchRefLinkInfo> = branchInterface.getBranchInfo(branchRef, branchKey)
        call.enqueue(object : CustomCallback<BranchRefLinkInfo>() {
            override fun failure(call: Call<BranchRefLinkInfo>?, t: Throwable?) {
                if (!(activity.isActivityClosed)) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        recordShareEvent()
                    }

                    bitmap?.let {
                        shareImage(branchRef, refId, shareEmailSubject, shareBody, bitmap)
                    } ?: shareText(branchRef, refId, shareEmailSubject, shareBody)
                }
            }

            override fun response(call: Call<BranchRefLinkInfo>?, response: Response<BranchRefLinkInfo>?) {
                if (!(activity.isActivityClosed)) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }

                    // A missing body or data leaves refId null. The next share() then sees it as
                    // empty and queries again.
                    refId = response?.body()?.data?.id

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        recordShareEvent()
                    }

                    bitmap?.let {
                        shareImage(branchRef, refId, shareEmailSubject, shareBody, bitmap)
                    } ?: shareText(branchRef, refId, shareEmailSubject, shareBody)
                }
            }
        })
    }

    /**
     * Sends the text share. The default chooser intent is tagged channel=recent_contact. Each
     * resolved app gets its own copy tagged with its label, for example "Google Drive" becomes
     * "?~channel=google_drive".
     */
    private fun shareText(linkToShare: String,
                          refId: String?,
                          fwdSubject: String?,
                          fwdMsg: String?) {
        try {
            val usableIntents: ArrayList<Parcelable> = ArrayList()
            val referralIntent: Intent? = Intent(Intent.ACTION_SEND)
            referralIntent!!.type = "text/plain"

            val subject = if (!StringUtils.isNullOrEmpty(fwdSubject)) fwdSubject else "How good is your English pronunciation?"
            val message = if (!StringUtils.isNullOrEmpty(fwdMsg)) fwdMsg else "Elsa is an app that speaks English with me. Try it with me."

            referralIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            referralIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + " " + linkToShare + "?~channel=recent_contact")

            val pm = activity.packageManager
            val resInfo = pm.queryIntentActivities(referralIntent, 0)
            // If no app can handle the intent, nothing opens and no error is shown.
            if (!resInfo.isNullOrEmpty()) {
                for (info in resInfo) {
                    val intent: Intent? = Intent(Intent.ACTION_SEND)
                    intent!!.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intent.putExtra(Intent.EXTRA_TEXT, message + " " + linkToShare + buildChannelSuffix(info))
                    intent.`package` = info.activityInfo.packageName.lowercase(Locale.getDefault())
                    usableIntents.add(intent)
                }

                // The broadcast target gets the referral id, the feature and every control param,
                // so it can report which app was picked.
                val intent = Intent(activity, ApplicationSelectorReceiver::class.java)
                intent.putExtra("~id", refId)
                intent.putExtra("~feature", feature)
                addControlExtras(intent)
                // Request code 0 with FLAG_UPDATE_CURRENT means all shares share one
                // PendingIntent, and the newest extras overwrite the earlier ones.
                val pendingInt = PendingIntent.getBroadcast(activity, 0, intent, PendingIntentUtils.Flags.flags())

                val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent.createChooser(referralIntent, "Share Via", pendingInt.intentSender)
                } else {
                    //Only for Raffle draw task
                    val task: String? = controlParams?.let { if (it.isNotEmpty() && it.containsKey("task")) it["task"] else null }
                    if (StringUtils.equals("raffle_task_share", task)) {
                        RaffleEventHelper().onEventShared()
                    }
                    Intent.createChooser(referralIntent, "Share Via")
                }

                // The per-app intents with their own channel tags are shown ahead of the plain
                // targets the chooser resolves from referralIntent.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, usableIntents.toTypedArray())
                activity.startActivity(chooser)
            }
        } catch (e: Exception) {
            AlertUtils.showToast(activity.getString(R.string.something_went_wrong))
            e.printStackTrace()
        }
    }

    /**
     * The image version of shareText. It adds the PNG as EXTRA_STREAM and a hashtag, and does not
     * handle the raffle task.
     */
    private fun shareImage(linkToShare: String,
                           refId: String?,
                           fwdSubject: String?,
                           fwdMsg: String?,
                           bitmap: Bitmap) {

        // This runs outside the try, so a failure while writing the file reaches the caller
        // instead of showing the toast.
        val uri = bitmapToUri(bitmap)

        try {
            val usableIntents: ArrayList<Parcelable> = ArrayList()
            val referralIntent = Intent(Intent.ACTION_SEND)
            referralIntent.type = "image/*"

            val subject = if (!StringUtils.isNullOrEmpty(fwdSubject)) fwdSubject else "How good is your English pronunciation?"
            val message = if (!StringUtils.isNullOrEmpty(fwdMsg)) fwdMsg else "Elsa is an app that speaks English with me. Try it with me."

            referralIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            referralIntent.putExtra(Intent.EXTRA_TEXT, message + " " + linkToShare + "?~channel=recent_contact" + " #ELSASpeak")
            referralIntent.putExtra(Intent.EXTRA_STREAM, uri)

            val pm = activity.packageManager
            val resInfo = pm.queryIntentActivities(referralIntent, 0)
            if (!resInfo.isNullOrEmpty()) {
                for (info in resInfo) {
                    val intent: Intent? = Intent(Intent.ACTION_SEND)
                    intent!!.type = "image/*"
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intent.putExtra(Intent.EXTRA_TEXT, message + " " + linkToShare + buildChannelSuffix(info) + " #ELSASpeak")
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.`package` = info.activityInfo.packageName.lowercase(Locale.getDefault())
                    usableIntents.add(intent)
                }

                val intent = Intent(activity, ApplicationSelectorReceiver::class.java)
                intent.putExtra("~id", refId)
                intent.putExtra("~feature", feature)
                addControlExtras(intent)
                val pendingInt = PendingIntent.getBroadcast(activity, 0, intent, PendingIntentUtils.Flags.flags())

                val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent.createChooser(referralIntent, "Share Via", pendingInt.intentSender)
                } else {
                    Intent.createChooser(referralIntent, "Share Via")
                }

                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, usableIntents.toTypedArray())
                activity.startActivity(chooser)
            }
        } catch (e: Exception) {
            AlertUtils.showToast(activity.getString(R.string.something_went_wrong))
            e.printStackTrace()
        }
    }

    private fun addControlExtras(intent: Intent) {
        controlParams?.let {
            if (it.isNotEmpty()) {
                for ((key, value) in it) {
                    intent.putExtra(key, value)
                }
            }
        }
    }

    /**
     * It always writes to the same cache file, so each new share overwrites the previous image.
     * The URI is issued through the app's FileProvider authority so other apps can read the file.
     */
    private fun bitmapToUri(bitmap: Bitmap): Uri {
        val bytes: ByteArrayOutputStream = ByteArrayOutputStream()
        // The quality value 100 has no effect for PNG, because PNG compression is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        val file = FileUtils.getDirectoryFile(activity.cacheDir.absolutePath + File.separator + "/Images", false)
        val resultFile = File(file.absolutePath + "/result" + ".png")
        FileUtils.saveImageFile(bytes, resultFile.absolutePath)
        return FileProvider.getUriForFile(activity, "us.brinonex.elsa.fileprovider", resultFile)
    }

    private fun captureView(view: View?, w: Int, h: Int): Bitmap {
        val bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c: Canvas = Canvas(bmp)
        view?.draw(c)
        return bmp
    }

    /**
     * Returns an empty string when the app label is missing or empty, so the link then has no
     * channel query at all.
     */
    private fun buildChannelSuffix(info: ResolveInfo): String {
        var suffix = ""
        val app = info.activityInfo?.applicationInfo
        app?.let {
            val packageName = it.loadLabel(activity.packageManager).toString()
            if (!StringUtils.isNullOrEmpty(packageName)) {
                suffix = "?~channel=" + packageName.replace(" ", "_").lowercase(Locale.getDefault())
            }
        }
        return suffix
    }

    /**
     * Records USER_SHARED with the referral id, the feature and the module id where present. It
     * does nothing if no tracker is registered.
     */
    private fun recordShareEvent() {
        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        tracker?.let {
            val value = HashMap<String, Any>()

            refId?.let {
                if (refId!!.isNotEmpty()) {
                    value.put("REFID", it)
                }
            }

            feature?.let {
                if (it.isNotEmpty()) {
                    value.put("feature", feature)
                }
            }

            addModuleId(value)
            tracker.recordEventWithParams(AnalyticsEvent.USER_SHARED, value)
        }
    }

    /**
     * Only the "module_id" control param is copied, under the key "Module Id". Other params are
     * ignored.
     */
    private fun addModuleId(value: HashMap<String, Any>) {
        controlParams?.let {
            if (it.isNotEmpty()) {
                for ((key, value1) in it) {
                    when (key) {
                        "module_id" -> {
                            value["Module Id"] = value1
                        }
                    }
                }
            }
        }
    }
}
