package us.brinonex.elsa.screens.level.raffle

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.UUID
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientConfig
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffelHashBody
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleContent
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleModel
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleTickets
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.firebase.model.RaffleEventContent
import us.brinonex.elsa.firebase.model.RaffleEventModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.NextPlayableLessonHelper
import us.brinonex.elsa.screens.share.ShareLinkGenerator
import us.brinonex.elsa.screens.utils.RaffleEncryptionUtil
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringRWUtils
import us.brinonex.elsa.utils.WriteUtils

class RaffleEventHelper {

    var raffleModel: RaffleModel? = null

    var raffleContent: RaffleContent? = null

    /**
     * Parsed once when the helper is built, from the remote config value at that moment; later
     * config updates need a new instance to take effect.
     */
    val eventModel: RaffleEventModel? = getModel(json)

    fun getModel(jsonString: String?): RaffleEventModel? {
        return GsonFactory.fromJson("flag_raffle_event", jsonString, RaffleEventModel::class.java) as? RaffleEventModel
    }

    fun getEventContent(activity: ScreenBase): RaffleEventContent? {
        val preferredLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)
        val defaultLanguageCode = Language.getDefaultLanguage().languageCode
        var englishContent: RaffleEventContent? = null
        // An entry in the preferred language returns at once; otherwise the last entry in the
        // default language wins, and null is returned when neither language is present.
        eventModel?.contents?.forEach {
            if (it.lang == preferredLanguageCode) {
                return it
            } else if (it.lang == defaultLanguageCode) {
                englishContent = it
            }
        }
        return englishContent
    }

    /**
     * Frozen at construction from eventModel, so a missing or unparsable config leaves every hook
     * and event fetch disabled for this instance.
     */
    private val enabled: Boolean = eventModel?.isEnabled == true

    val isEnabled: Boolean
        get() = enabled

    //--------------------------------------------------------------------------------------------//
    //                                      LIFECYCLE HOOKS                                       //
    //--------------------------------------------------------------------------------------------//

    /**
     * Hook 1: Call when the user finishes a lesson.
     */
    fun onLessonFinished(lessonUID: Int?) {
        if (!enabled) {
            return
        }

        // A null lesson id sends nothing; a missing user id is sent as an empty string, giving a
        // hash such as "@42" for lesson 42.
        val uid = lessonUID ?: return
        val userId = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile?.userId ?: ""
        FirestoreClientConfig.getFirestoreClientInterface().lessonCompleted(generateHashBody(userId, "$uid")).enqueue(object : CustomCallback<Void>(){
            override fun response(call: Call<Void>?, response: Response<Void>?) {
            }
            override fun failure(call: Call<Void>?, t: Throwable?) {
                // Do nothing
            }
        })
    }

    /**
     * Hook 2: Call after the user signs up.
     */
    fun onEventSignup(userId: String?, deviceId: String?) {
        if (userId.isNullOrEmpty() || deviceId.isNullOrEmpty() || !enabled) {
            return
        }

        FirestoreClientConfig.getFirestoreClientInterface().onInvited(generateHashBody(userId, deviceId)).enqueue(object : CustomCallback<Void>(){
            override fun response(call: Call<Void>?, response: Response<Void>?) {
            }
            override fun failure(call: Call<Void>?, t: Throwable?) {
                // Do nothing
            }
        })
    }

    /**
     * Hook 3: Call after the user shares the event or invites a friend.
     */
    fun onEventShared() {
        if (!enabled) {
            return
        }

        val userId = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile?.userId ?: ""
        // A random UUID as the key makes every share a distinct hash, so repeated shares by one
        // user are never sent with the same key.
        FirestoreClientConfig.getFirestoreClientInterface().onShared(generateHashBody(userId, "${UUID.randomUUID()}")).enqueue(object : CustomCallback<Void>(){
            override fun response(call: Call<Void>?, response: Response<Void>?) {
            }
            override fun failure(call: Call<Void>?, t: Throwable?) {
                // Do nothing
            }
        })
    }

    //--------------------------------------------------------------------------------------------//
    //                                      Analytics Update                                      //
    //--------------------------------------------------------------------------------------------//

    fun trackUserProperty(ticketsEarned: Int?) {
        // A null count leaves the existing user property unchanged instead of clearing it.
        ticketsEarned ?: return
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.setUserProperty("Raffle Tickets Earned", ticketsEarned)
    }

    fun trackAnalytics(analyticsEvent: AnalyticsEvent, buttonPressed: String?) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        if(analyticsTracker != null) {
            val params: MutableMap<String, Any> = HashMap()
            if (!buttonPressed.isNullOrEmpty()) {
                // The button name is recorded only when present; otherwise the event is sent with
                // an empty parameter map.
                params["Button Pressed"] = buttonPressed
            }
            analyticsTracker.recordEventWithParams(analyticsEvent, params)
        }
    }

    //--------------------------------------------------------------------------------------------//
    //                                        Backend Call                                        //
    //--------------------------------------------------------------------------------------------//

    fun fetchTickets(activity: ScreenBase, drawId: String?, callback: TicketFetchListener?) {
        if (drawId.isNullOrEmpty()) {
            callback?.onFailure()
            return
        }
        val progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
        // The loading dialog is shown only when someone is listening for the result; without a
        // callback the fetch runs silently.
        callback?.let { progressDialog.show() }
        FirestoreClientConfig.getFirestoreClientInterface().getTickets(drawId).enqueue(object : CustomCallback<RaffleTickets?>() {
            override fun response(call: Call<RaffleTickets?>?, response: Response<RaffleTickets?>?) {
                // Once the screen is closed the callback returns early, so neither the dialog is
                // dismissed nor the listener called; callers must not rely on always getting
                // onSuccess or onFailure.
                if (activity.isActivityClosed()) {
                    return
                }

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                if (response?.isSuccessful != true || response.body() == null) {
                    callback?.onFailure()
                } else {
                    callback?.onSuccess(response.body())
                }
            }

            override fun failure(call: Call<RaffleTickets?>?, t: Throwable?) {
                if (activity.isActivityClosed()) {
                    return
                }

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                callback?.onFailure()
            }
        })
    }

    fun fetchLatestEventDetails(activity: ScreenBase, drawId: String?, showProgress: Boolean, listener: FetchListener?) {
        if (drawId.isNullOrEmpty() || !enabled) {
            listener?.onFailure()
            return
        }

        val progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
        if (showProgress) {
            progressDialog.show()
        }

        FirestoreClientConfig.getFirestoreClientInterface().activeDraw(drawId).enqueue(object : CustomCallback<RaffleModel>() {
            override fun response(item: Call<RaffleModel>?, response: Response<RaffleModel>?) {
                if (activity.isActivityClosed()) {
                    return
                }

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                if (response?.isSuccessful == true && response.body() != null) {
                    raffleModel = response.body()
                    raffleContent = pickContent(activity, raffleModel)

                    listener?.onSuccess(raffleModel, raffleContent)

                    // The cache file is written only after the listener has run, so a listener
                    // never waits on disk I/O; a later failed or unsuccessful fetch for the same
                    // draw reads this file back through loadJsonFromCache.
                    val jsonFile = FileUtils.createNewFile(AppDirectoryPath.APP_JSON_DIRECTORY_PATH, "${drawId}.json")
                    WriteUtils.writeResponseStringToDisk(GsonFactory.get().toJson(raffleModel), jsonFile)

                } else {
                    // A non-2xx response or an empty body falls back to the last cached copy of
                    // this draw, so a server error still shows the previous event details when a
                    // cache file exists.
                    loadJsonFromCache(activity, drawId, listener)
                }
            }

            override fun failure(call: Call<RaffleModel>?, t: Throwable?) {
                if (activity.isActivityClosed()) {
                    return
                }

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                // Called for its side effect only; the result is ignored and the cache is tried
                // regardless of connectivity.
                NetworkUtils.isNetworkAvailable(true)
                loadJsonFromCache(activity, drawId, listener)
            }
        })
    }

    /**
     * Picks the content in the selected display language, falling back to the default language.
     */
    private fun pickContent(base: ScreenBase, model: RaffleModel?): RaffleContent? {
        val preferredLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(base)
        val defaultLanguageCode = Language.getDefaultLanguage().languageCode
        var defaultContent: RaffleContent? = null
        model?.contents?.forEach {
            if (it.lang == preferredLanguageCode) {
                return it
            } else if (it.lang == defaultLanguageCode) {
                defaultContent = it
            }
        }
        return defaultContent
    }

    private fun loadJsonFromCache(base: ScreenBase, fileName: String, listener: RaffleEventHelper.FetchListener?) {
        // Must build the same path as the file written after a successful fetch: the draw id plus
        // ".json" inside the app JSON directory.
        val jsonFile = File("${AppDirectoryPath.APP_JSON_DIRECTORY_PATH}${File.separator}${fileName}.json")
        if (jsonFile.exists()) {
            // A corrupt or unparsable file leaves raffleModel null and reports onFailure; it also
            // replaces any model fetched earlier in this helper.
            raffleModel = GsonFactory.fromJson(StringRWUtils.readJsonString(jsonFile.absolutePath),
                    object : TypeToken<RaffleModel>() {}.type) as? RaffleModel

            raffleModel?.let {
                raffleContent = pickContent(base, it)
                listener?.onSuccess(it, raffleContent)
                return
            }
            listener?.onFailure()
        } else {
            listener?.onFailure()
        }
    }

    //--------------------------------------------------------------------------------------------//
    //                                          Share                                             //
    //--------------------------------------------------------------------------------------------//

    private fun buildShareLinkGenerator(base: ScreenBase, isInviteType: Boolean): ShareLinkGenerator {

        val userProfile = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile
        val userId = userProfile?.userId ?: ""
        val username = userProfile?.username ?: ""

        // Account for share and invite respectively
        val libraryContents = raffleContent
        // Share and invite read different text, subject, image and feature id; any missing value
        // becomes an empty string rather than null.
        val shareText = if (isInviteType) libraryContents?.inviteText ?: "" else libraryContents?.shareText ?: ""
        val emailSubject = if (isInviteType) libraryContents?.inviteEmailSubject ?: "" else libraryContents?.shareEmailSubject ?: ""
        val taskImage = if (isInviteType) raffleModel?.inviteTaskImage ?: "" else raffleModel?.shareTaskImage ?: ""
        val featureId = if (isInviteType) raffleModel?.inviteFeatureId ?: "" else raffleModel?.shareFeatureId ?: ""

        // Account for topic and screen link information
        val urlParams = HashMap<String, String>()
        // Only share links carry the task marker; invite links omit it so the two can be told
        // apart when opened.
        if (!isInviteType) {
            urlParams["task"] = RAFFLE_TASK_SHARE
        }
        urlParams["action"] = "goto"
        urlParams["location"] = "topic"
        // The topic parameter is added only when the remote config names a topic.
        eventModel?.topicId?.let { urlParams["topic_id"] = it }
        urlParams["user_id"] = userId
        urlParams["user_name"] = username
        // The "$" is escaped so the keys are the literal "$og_image_url" and "$og_description"
        // rather than Kotlin string templates.
        urlParams["\$og_image_url"] = taskImage
        urlParams["\$og_description"] = shareText

        return ShareLinkGenerator(base, featureId, shareText, emailSubject, urlParams)
    }

    /**
     * The plain "userId@key" string travels together with its encrypted form, so both sides can
     * compare the two.
     */
    fun generateHashBody(userId: String, key: String): RaffelHashBody {
        val hash = "$userId@$key"
        return RaffelHashBody(hash, RaffleEncryptionUtil.encrypt(hash))
    }

    fun onButtonPressed(activity: ScreenBase, taskType: String) {
        // Task types are matched by the enum's toString value; an unknown type, and UPGRADE, do
        // nothing and record no analytics.
        when (taskType) {
            RaffleTaskTypeEnum.COMPLETE_LESSON.toString() -> {
                NextPlayableLessonHelper().startNextLesson(activity)
                trackAnalytics(AnalyticsEvent.RAFFLE_SCREEN_ACTION, "GO: Lessons")
            }
            RaffleTaskTypeEnum.SHARE.toString() -> {
                buildShareLinkGenerator(activity, false).share()
                trackAnalytics(AnalyticsEvent.RAFFLE_SCREEN_ACTION, "GO: Share")
            }
            RaffleTaskTypeEnum.INVITE.toString() -> {
                buildShareLinkGenerator(activity, true).share()
                trackAnalytics(AnalyticsEvent.RAFFLE_SCREEN_ACTION, "GO: Invite")
            }
            RaffleTaskTypeEnum.UPGRADE.toString() -> {
            }
        }
    }

    interface TicketFetchListener {
        fun onSuccess(tickets: RaffleTickets?)
        fun onFailure()
    }

    interface FetchListener {
        fun onSuccess(raffleModel: RaffleModel?, raffleContent: RaffleContent?)
        fun onFailure()
    }

    companion object {
        const val RAFFLE_TASK_SHARE = "raffle_task_share"

        /**
         * The JSON from firebase remote config.
         */
        val json: String
            get() {
                val remoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                // Returns an empty string when remote config is not available, which getModel is
                // expected to turn into no model and so a disabled event.
                return remoteConfig?.getString("flag_raffle_event") ?: ""
            }
    }
}
