package us.brinonex.elsa.screens.home.word.list

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog

import us.brinonex.elsa.analytics.AnalyticsEvent

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.HashMap
import java.util.Locale

import kotlin.text.replace

import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.StringUtils

class WordListShareScreen : ScreenBase() {

    private var callbackManager: CallbackManager? = null
    private val mediumTitleLength: Int = 30
    private val longTitleLength: Int = 60

    override fun getScreenName(): String = "Event Word List Share Screen"

    inner class ShareButtonClickListener(private val isOnlyFacebookShare: Boolean,
                                         private val bundleName: String,
                                         private val bundleUrl: String,
                                         private val bundleSubject: String,
                                         private val bundleMessage: String,
                                         private val layout: RelativeLayout,
                                         private val isSendEmailAfterSharing: Boolean,
                                         private val emailSubject: String?,
                                         private val emailBody: String?) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (!isOnlyFacebookShare) {
                shareImage(bundleName, bundleUrl, bundleSubject, bundleMessage, layout)
            } else {
                // Facebook sharing is offered only when the native app is both installed and
                // enabled; a disabled app is handled the same way as a missing one.
                val isAppInstalled = checkFacebookAppEnabled(this@WordListShareScreen)
                if (isAppInstalled) {
                    val shareDialog = ShareDialog(this@WordListShareScreen)
                    // A fresh CallbackManager is created on each tap and stored in the field, so
                    // onActivityResult forwards the dialog result to the most recent share only.
                    callbackManager = CallbackManager.Factory.create()
                    shareDialog.registerCallback(callbackManager!!, FacebookShareCallback())
                    val bitmap = captureView(layout, layout.width, layout.height)
                    val hashtag = ShareHashtag.Builder()
                            .setHashtag(bundleMessage)
                            .build()
                    val sharePhoto = SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build()
                    val content = SharePhotoContent.Builder()
                            .addPhoto(sharePhoto)
                            .setShareHashtag(hashtag)
                            .build()
                    // This uses the static show helper rather than the shareDialog instance that
                    // holds the callback.
                    ShareDialog.show(this@WordListShareScreen, content)
                } else {
                    sendAnalyticsEvent(AnalyticsEvent.WORD_LIST_FACEBOOK_SHARE_BUTTON_PRESS, status = "NOT OK", reason = "Facebook App Not Installed")
                    AlertUtils.showToast(getString(R.string.fb_install_message))
                }
            }
        }

        inner class FacebookShareCallback() : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                sendAnalyticsEvent(AnalyticsEvent.WORD_LIST_FACEBOOK_SHARE_BUTTON_PRESS, status = "OK")
                // The follow-up email is sent only after a successful share, never after a cancel
                // or an error.
                if (isSendEmailAfterSharing) {
                    sendEmail(emailSubject, emailBody)
                }
            }

            override fun onCancel() {
                sendAnalyticsEvent(AnalyticsEvent.WORD_LIST_FACEBOOK_SHARE_BUTTON_PRESS, status = "NOT OK", reason = "User Cancelled")
            }

            override fun onError(error: FacebookException) {
                sendAnalyticsEvent(AnalyticsEvent.WORD_LIST_FACEBOOK_SHARE_BUTTON_PRESS, status = "NOT OK", reason = error?.localizedMessage)
            }
        }
    }

    fun sendEmail(emailSubject: String?, emailBody: String?) {
        // This throws if there is no stored profile; a missing userId only leaves the "User ID"
        // line out of the body.
        val loggedInUser = GlobalContext.get(GlobalContext.PREFS)?.getUserProfile()!!
        val userId = if (!StringUtils.isEmpty(loggedInUser.userId)) loggedInUser.userId else ""

        val bodyBuilder = StringBuilder()
        bodyBuilder.append("Hi Parla Team,")
        bodyBuilder.append("\n\n")
        // An empty or null emailBody falls back to the localized default string, and emailSubject
        // falls back to a fixed English subject in the same way.
        bodyBuilder.append(if (!StringUtils.isEmpty(emailBody)) emailBody else getString(R.string.get_raffel_id))
        bodyBuilder.append("\n\n")
        if (userId.isNotEmpty()) {
            bodyBuilder.append("User ID: ")
            bodyBuilder.append(userId)
            bodyBuilder.append("\n\n\n")
        }

        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a bare "mailto:" URI narrows the chooser to email apps, and the
        // recipient is supplied through EXTRA_EMAIL.
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("event@parla.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, if (!StringUtils.isEmpty(emailSubject)) emailSubject else "How good is your English pronunciation?")
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyBuilder.toString())

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook SDK delivers its share result through this activity result; without
        // forwarding it, FacebookShareCallback would never run.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_list_share_screen)

        val extrasBundle = intent.extras
        val bundleName = extrasBundle?.getString("word.list.share.name") ?: ""
        val bundleTitle = extrasBundle?.getString("word.list.share.title") ?: ""
        val bundleImageLink = extrasBundle?.getString("word.list.share.image.link") ?: ""
        val bundleImageTitle = extrasBundle?.getString("word.list.share.image.title") ?: ""
        val bundleMessage = extrasBundle?.getString("word.list.share.message") ?: ""
        val bundleSubject = extrasBundle?.getString("word.list.share.email.subject") ?: ""
        val bundleCTA = extrasBundle?.getString("word.list.share.button.text") ?: ""
        val bundleUrl = extrasBundle?.getString("word.list.share.deep.link") ?: ""
        // getBoolean already returns false for a missing key, so the elvis operator only covers a
        // null extras bundle.
        val isOnlyFacebookShare: Boolean = extrasBundle?.getBoolean("word.list.share.facebook.only") ?: false
        val isSendEmailAfterSharing: Boolean = extrasBundle?.getBoolean("word.list.share.facebook.sent.email") ?: false
        // The empty-string fallback means these values are never null here, even though they are
        // declared as nullable.
        val emailSubject: String? = extrasBundle?.getString("word.list.share.facebook.email.subject") ?: ""
        val emailBody: String? = extrasBundle?.getString("word.list.share.facebook.email.body") ?: ""
        val wordlistEps: String = extrasBundle?.getString("eps") ?: ""
        val finishedWordList: String = extrasBundle?.getString("word.list.share.finished.count") ?: ""
        val wordlistIcon: String = extrasBundle?.getString("word.list.icon") ?: ""

        val imageView = findViewById<ImageView>(R.id.word_list_icon)

        Glide.with(this).load(wordlistIcon)
                .placeholder(R.drawable.word_list_icon)
                .into(imageView)

        val bundleSponsorIcon = extrasBundle?.getString("word.list.share.sponsor.icon.link") ?: ""

        // Sponsor Icon
        val imageViewSponsorIcon = findViewById<ImageView>(R.id.sponsor_icon)
        if (bundleSponsorIcon.isEmpty()) {
            imageViewSponsorIcon.visibility = View.GONE
        } else {
            val dimensionPixelSize = resources.getDimension(R.dimen.sponsor_icon_height).toInt()
            Glide.with(this).load(bundleSponsorIcon)
                    .apply(RequestOptions().override(600, dimensionPixelSize))
                    .into(imageViewSponsorIcon)
        }

        val shareButton = findViewById<Button>(R.id.btn_share)
        shareButton.text = bundleCTA

        val taViewShareName =  findViewById<TextView>(R.id.tv_share_title)
        taViewShareName.text = bundleTitle

        // Titles over 60 characters use the smallest size, titles of 31 to 60 the small size, and
        // 30 or fewer the default; for example, a 45-character title gets the small size.
        if (bundleTitle.length > longTitleLength) {
            taViewShareName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.wordlist_share_text_size_smaller))
        } else if (bundleTitle.length > mediumTitleLength) {
            taViewShareName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.wordlist_share_text_size_small))
        } else {
            taViewShareName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.wordlist_share_text_size))
        }


        val txtEpsPercent = findViewById<TextView>(R.id.tv_eps_percent)
        txtEpsPercent.text = wordlistEps

        val txtCompletedText = findViewById<TextView>(R.id.tv_completed_count)
        txtCompletedText.text = finishedWordList

        val textWordListShareName = findViewById<TextView>(R.id.tv_share_img_title)
        textWordListShareName.text = bundleImageTitle

        // A smaller image title makes space for the sponsor icon, and it is applied only when the
        // icon is shown.
        if (bundleSponsorIcon.isNotEmpty()) {
            textWordListShareName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }

        val layout = findViewById<RelativeLayout>(R.id.const_share_purple)

        val imageViewShareImageLink = findViewById<ImageView>(R.id.iv_share_image_link)
        Glide.with(this).load(bundleImageLink)
                .placeholder(R.drawable.wordlist_share_bg)
                .into(imageViewShareImageLink)

        shareButton.setOnClickListener(ShareButtonClickListener(isOnlyFacebookShare, bundleName, bundleUrl, bundleSubject, bundleMessage, layout, isSendEmailAfterSharing, emailSubject, emailBody))

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }

    private fun checkFacebookAppEnabled(context: Context): Boolean {
        val pm = context.packageManager
        var app_installed: Boolean
        try {
            val info = pm.getApplicationInfo("com.facebook.katana", 0)
            app_installed = info.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    private fun captureView (view : View, width: Int, height: Int): Bitmap {

        // createBitmap throws when width or height is zero, so this must run after the layout has
        // been measured and laid out, which is the case by the time the share button can be
        // tapped.
        val screenShot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenShot)
        view.draw(canvas)
        return screenShot
    }

    private fun sendAnalyticsEvent(eventName: AnalyticsEvent, bundleName: String? = null, bundleUrl: String? = null,
                                   bundleMessage: String? = null, status: String? = null, reason: String? = null) {
        GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)?.let { analytics ->
            val params: HashMap<String, String> = hashMapOf()

            // Only non-empty values are put into the event parameters, so null and "" are both
            // omitted rather than sent as blank fields.
            if (!bundleUrl.isNullOrEmpty()) params["Url"] = bundleUrl!!
            if (!bundleMessage.isNullOrEmpty()) params["Message"] = bundleMessage!!
            if (!bundleName.isNullOrEmpty()) params["Name"] = bundleName!!
            if (!status.isNullOrEmpty()) params["Status"] = status!!
            if (!reason.isNullOrEmpty()) params["Reason"] = reason!!

            analytics.recordEventWithParams(eventName, params)
        }
    }

    private fun createShareImageUri(layout: RelativeLayout): Uri {
        // Every share overwrites the same cache file, so a later share replaces the image an
        // earlier target may still be reading.
        val bitmap = captureView(layout, layout.width, layout.height)

        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)

        val parentFile = FileUtils.getDirectoryFile(cacheDir.absolutePath + File.separator + "/Images", false)
        val path = parentFile.absolutePath + "/word_list_share.png"

        val path2 = File(path)
        FileUtils.saveImageFile(bos, path2.absolutePath)

        // The authority string has to match a provider declared in the manifest whose paths cover
        // the cache "Images" directory; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this@WordListShareScreen, "us.brinonex.elsa.fileprovider", path2)
    }

    private fun buildChannelSuffix(info: ResolveInfo?): String {
        var channelSuffix = ""
        if (info != null
                && info.activityInfo != null
                && info.activityInfo.applicationInfo != null) {
            var shareName = info.activityInfo.applicationInfo.loadLabel(packageManager).toString()
            if (!StringUtils.isEmpty(shareName)) {
                shareName = shareName.replace(" ", "_")
                channelSuffix = "?~channel=" + shareName.lowercase(Locale.ROOT)
            }
        }
        return channelSuffix
    }

    private fun shareImage(bundleName: String?, bundleUrl: String?, bundleSubject: String?, bundleMessage: String?, layout: RelativeLayout) {
        // With no URL there is nothing to link to, so the method returns silently, with no toast
        // and no analytics event.
        if (StringUtils.isEmpty(bundleUrl)) {
            return
        }

        try {
            // get image uri.
            val bmpUri = createShareImageUri(layout)

            // setup send intent.
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "image/png"

            val subject = if (!StringUtils.isEmpty(bundleSubject)) bundleSubject else "How good is your English pronunciation?"
            val message = if (!StringUtils.isEmpty(bundleMessage)) bundleMessage else "Parla is an app that speaks English with me. Try it with me."

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // The generic intent gets a fixed "recent_contact" channel suffix, while each
            // per-target intent below gets a suffix built from the target app's label, so the link
            // in the shared text differs by destination.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "${message} ${bundleUrl}?~channel=recent_contact")
            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)

            // check share available application list.
            val resolvedList = packageManager.queryIntentActivities(sendIntent, 0)

            // if resolvedList list is greater than size 0 then we have share installed applications.
            if (resolvedList.isNotEmpty()) {
                val intentList: ArrayList<Intent> = ArrayList()
                // iterate over the resolved share targets.
                for (resolvedInfo in resolvedList) {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/png"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    // buildChannelSuffix returns an empty string when the target has no label,
                    // leaving the bare URL; otherwise the label is lowercased with spaces turned
                    // into underscores, so "Google Drive" becomes "?~channel=google_drive".
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "${message} ${bundleUrl}${buildChannelSuffix(resolvedInfo)}")
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                    val packageName = resolvedInfo.activityInfo.packageName.lowercase(Locale.ROOT)
                    shareIntent.setPackage(packageName)
                    intentList.add(shareIntent)
                }

                // setup chooser for share
                val intentChooser = Intent.createChooser(sendIntent, "Share Via")

                // put all intent item list.
                intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray<Parcelable>())

                startActivity(intentChooser)

                // An empty status string is dropped by sendAnalyticsEvent, so a successful launch
                // is logged without a Status parameter, unlike the Facebook path, which sends
                // "OK".
                sendAnalyticsEvent(AnalyticsEvent.WORD_LIST_SHARE_BUTTON_PRESS, bundleName, bundleUrl, bundleMessage, "")

            }
        } catch (exp: Exception) {
            sendAnalyticsEvent(AnalyticsEvent.WORD_LIST_SHARE_BUTTON_PRESS, status = "NOT OK", reason = exp.localizedMessage)
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            exp.printStackTrace()
        }
    }
}
