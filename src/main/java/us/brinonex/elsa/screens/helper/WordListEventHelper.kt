package us.brinonex.elsa.screens.helper

import android.app.Activity
import android.content.Intent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonSyntaxException
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.analytics.ServerRequestEventTracker
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig
import us.brinonex.elsa.config.AppConfig
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.config.AppEnvMode
import us.brinonex.elsa.firebase.model.EventContent
import us.brinonex.elsa.firebase.model.WordListEventModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.helper.WordListDataPrefsHandler
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.word.list.WordListScreen
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringRWUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.WriteUtils

class WordListEventHelper(val activity: Activity) {
    private val eventModel = parseEventModel(getWordListEventJson())
    /**
     * Must run after eventModel is set: property initializers run top to bottom, so moving this
     * above eventModel would always see null and select no content.
     */
    private val content = selectContent()
    private val prefsHandler = GlobalContext.get<Preference>(GlobalContext.PREFS)?.wordListDataPrefsHandler

    /**
     * Null for a null or empty string or for malformed JSON, so a bad remote config value disables
     * the event instead of throwing.
     */
    private fun parseEventModel(json: String?): WordListEventModel? {
        if (json.isNullOrEmpty()) {
            return null
        }

        return try {
            // The safe cast also yields null if the parsed object is not a WordListEventModel.
            GsonFactory.fromJson(json, WordListEventModel::class.java) as? WordListEventModel
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun getwordListDataPrefsHandler(): WordListDataPrefsHandler? {
        return prefsHandler
    }

    fun clearOldWordList() {
        prefsHandler?.let {
            val moduleId = it.getModuleId()
            val lessonId = it.getLessonId()
            // Deletes the lesson recorded in prefs, not the one in the event model, so switching
            // events removes the previous download.
            FileUtils.clearDirectory(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + moduleId + "/" + lessonId)
        }
    }

    private fun selectContent(): EventContent? {
        val eventModel = eventModel ?: return null
        var defaultContent: EventContent? = null
        val selectedLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)
        val defaultLanguageCode = Language.getDefaultLanguage().languageCode

        if (!ListUtils.isNullOrEmpty(eventModel.contents)) {
            for (content in eventModel.contents) {
                if (!StringUtils.isNullOrEmpty(content.lang)) {
                    // A match on the selected display language returns at once and wins over any
                    // default-language entry, even one listed earlier; matching ignores case.
                    if (content.lang.equals(selectedLanguageCode, true)) {
                        return content
                    } else if (content.lang.equals(defaultLanguageCode, true)) {
                        // Only a fallback; if several entries match the default language, the last
                        // one listed is kept.
                        defaultContent = content
                    }
                }
            }
        }

        // Null when nothing matches either language, so every text getter then yields an empty
        // string.
        return defaultContent
    }

    // Title
    fun getTitle() = content?.title ?: ""

    // Subtitle
    fun getSubtitle() = content?.subtitle ?: ""

    // Review title
    fun getReviewTitle() = content?.reviewTitle ?: ""

    // Review button text
    fun getReviewButtonText() = content?.reviewButtonText ?: ""

    // Share Title
    fun getShareTitle() = content?.shareTitle ?: ""

    // Share Button Text
    fun getShareButtonText() = content?.shareButtonText ?: ""

    // Share Message
    fun getShareMessage() = content?.shareMessage ?: ""

    // Icon Link
    fun getIconLink() = eventModel?.iconLink ?: ""

    // Sponsor Icon Link
    fun getSponsorIconLink() = eventModel?.sponsorIconLink ?: ""

    // Prize Link
    fun getPrizeLink() = eventModel?.prizeLink ?: ""

    // Prize Link Text
    fun getPrizeLinkText() = content?.prizeLinkText ?: ""

    // Facebook share email subject
    fun getFacebookShareEmailSubject() = content?.facebookShareEmailSubject ?: ""

    // Facebook share email body
    fun getFacebookShareEmailBody() = content?.facebookShareEmailBody ?: ""

    // Get share email subject
    fun getShareEmailSubject() = content?.shareEmailSubject ?: ""

    // Get name
    fun getName() = eventModel?.name ?: ""

    // Get Share Image Title
    fun getShareImageTitle() = content?.shareImageTitle ?: ""

    // Get Share Image Link
    fun getShareImageLink() = eventModel?.shareImageLink ?: ""

    // Get Image Link
    fun getImageLink() = eventModel?.bgImage ?: ""

    fun isFacebookShare() = eventModel?.isFacebookShare ?: false

    fun sentEmailAfterFacebookShare() = eventModel?.sentEmailAfterFacebookShare ?: false

    // Get Share Deep link
    fun getShareDeepLink(): String {
        // Every non-production build shares one fixed link, whatever the event config says.
        if (AppConfig.APP_ENV_MODE != AppEnvMode.PROD) {
            return "https://share.example/test-link"
        }

        return eventModel?.shareDeepLink ?: ""
    }

    fun isEnabled(): Boolean {
        // The event counts as enabled only with a non-empty lessonId; a missing model also means
        // disabled.
        return !(eventModel?.lessonId.isNullOrEmpty())
    }

    fun moveToWordListScreen(activity: ScreenBase) {
        if (!isEnabled()) {
            return
        }

        val pd = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
        pd.show()

        // Both ids are non-empty past the isEnabled check only for lessonId; an empty moduleId
        // puts the lesson straight under the modules directory with an empty path segment.
        val moduleId = eventModel?.moduleId ?: ""
        val lessonId = eventModel?.lessonId ?: ""
        val moduleDirectoryPath = "${AppDirectoryPath.APP_MODULES_DIRECTORY_PATH}/$moduleId"
        val lessonDirectoryPath = "$moduleDirectoryPath/$lessonId"
        val resourcePath = "$lessonDirectoryPath/lesson.json"

        val destFile = File(resourcePath)
        // An already extracted lesson.json skips the download; the cache is keyed only by module
        // and lesson id.
        if (destFile.exists()) {
            if (pd.isShowing) {
                pd.cancel()
            }

            gotoNextScreen(resourcePath, activity, moduleId, lessonId)
        } else {
            // Runs before the download so a stale lesson from the prefs ids does not linger beside
            // the new one.
            clearOldWordList()

            val contentClient = ContentServerClientConfig.getContentServerInterface()
            val baseUrl = if (AppConfig.APP_ENV_MODE == AppEnvMode.PROD) {
                "${AppEnvMode.PROD.contentServerUrl}word_event_list/"
            } else {
                "${AppEnvMode.STAG.contentServerUrl}word_event_list/"
            }

            // For example lessonId "abc" downloads baseUrl + "abc.tgz".
            val downloadUrl = "$baseUrl$lessonId.tgz"
            val call = contentClient.downloadLesson(downloadUrl)
            val serverRequestEventTracker = ServerRequestEventTracker("GET", downloadUrl)
            serverRequestEventTracker.onStart(false)
            call.enqueue(object : CustomCallback<ResponseBody>() {
                override fun response(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    var status = ""
                    // A response arriving after the screen closed is treated like a failure, so
                    // nothing is written to disk.
                    if (response.isSuccessful && !activity.isActivityClosed && response.body() != null) {
                        // Completed.
                        serverRequestEventTracker.onFinish()

                        // The archive is extracted into the module directory
                        val isDownloaded = WriteUtils.writeAndExtractToDisc(response.body(), "$lessonId.tgz", FileUtils.getDirectoryFile(moduleDirectoryPath, false).absolutePath)
                        // An extraction failure shows its own toast; status stays empty, so
                        // onFinish adds no second toast.
                        if (isDownloaded) {
                            gotoNextScreen(resourcePath, activity, moduleId, lessonId)
                        } else {
                            AlertUtils.showShortToast(activity.getString(R.string.failed_to_load_details_try_again))
                        }
                    } else {
                        status = "NOT OK"

                        serverRequestEventTracker.onFinish("NOT OK", response.toString(), response.code())
                    }

                    // Called on both branches to dismiss the dialog; on success it runs after the
                    // next screen has started.
                    this@WordListEventHelper.onFinish(status, activity, pd)
                }

                override fun failure(call: Call<ResponseBody>, t: Throwable) {
                    // Failed.
                    val status = "NOT OK"
                    this@WordListEventHelper.onFinish(status, activity, pd)

                    serverRequestEventTracker.onFinish(status, RetrofitUtils.getErrorMessageAmplitude(t))
                }
            })
        }
    }

    fun onFinish(status: String, activity: ScreenBase, pd: CustomProgressDialog) {
        // Skips the dialog and toast once the screen is closed, so a late callback does not touch
        // a finished activity.
        if (!activity.isActivityClosed) {
            if (pd.isShowing) {
                pd.cancel()
            }

            // The failure toast is shown only when the network is up, leaving offline cases to
            // whatever NetworkUtils.isNetworkAvailable(true) reports.
            if (status == "NOT OK" && NetworkUtils.isNetworkAvailable(true)) {
                AlertUtils.showShortToast(activity.getString(R.string.failed_to_load_details_try_again))
            }
        }
    }

    fun gotoNextScreen(resourcePath: String?, activity: ScreenBase, moduleId: String, lessonId: String) {
        val resourceFile = File(resourcePath)
        if (resourceFile.exists()) {
            val jsonString = StringRWUtils.readJsonString(resourceFile.absolutePath)
            // The lesson JSON travels through GlobalContext rather than the intent, so only the
            // two ids go into extras.
            GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, jsonString)

            val intent = Intent(activity, WordListScreen::class.java)
            intent.putExtra("module.id.key", moduleId)
            intent.putExtra("lesson.id.key", lessonId)
            activity.startActivity(intent)
        } else {
            // Record the missing lesson file in analytics.
            GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.let {
                val params = HashMap<String, String>()
                params["Reason"] = "Json File Not Available"
                it.recordEventWithParams(AnalyticsEvent.WORD_LIST_LOADING_FAILED, params)
            }

            AlertUtils.showShortToast(activity.getString(R.string.failed_to_load_details_try_again))
        }
    }

    companion object {
        fun getWordListEventJson(): String? {
            // A missing remote config instance gives an empty string, which parseEventModel turns
            // into a null model.
            return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getString("flag_word_list_v3") ?: ""
        }
    }
}
