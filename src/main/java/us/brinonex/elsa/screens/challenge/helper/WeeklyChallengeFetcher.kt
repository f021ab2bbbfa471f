package us.brinonex.elsa.screens.challenge.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Response
import java.io.File
import us.brinonex.elsa.R
import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientConfig
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.Challenge
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.WeeklyChallenges
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringRWUtils
import us.brinonex.elsa.utils.WriteUtils

class WeeklyChallengeFetcher {

    interface FetchListener {
        fun onSuccess(weeklyChallenge: WeeklyChallenges?, activeChallenge: Challenge?, nextChallenge: Challenge?)
        fun onFailure()
    }

    /**
     * Read once when the fetcher is built, so a later remote config change only takes effect on a
     * new instance.
     */
    private val enabled = isEnabledViaFirebase()

    companion object {
        private var weeklyChallengeId = "challenge_2021"
        val WEEKLY_CHALLENGE_ID = weeklyChallengeId
        // Missing remote config counts as disabled.
        fun isEnabledViaFirebase(): Boolean {
            return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
                ?.getBoolean("flag_weekly_challenge") ?: false
        }
    }

    fun callApi(activity: ScreenBase) {
        if (enabled)
            fetch(activity, false, callback = null)
    }

    /**
     * Callback gets onFailure when disabled. With loadFromCache, an existing cache file is used
     * and no request is made; otherwise the network is called.
     */
    fun fetch(activity: ScreenBase, showProgress: Boolean, loadFromCache: Boolean = false, callback: FetchListener?) {
        if (!enabled) {
            callback?.onFailure()
            return
        }

        if (loadFromCache && File(AppDirectoryPath.APP_JSON_DIRECTORY_PATH + File.separator + weeklyChallengeId + ".json").exists()) {
            loadJsonFromCache(activity, callback)
            return
        }

        val progressDialog: CustomProgressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))

        if (showProgress) {
            progressDialog.show()
        }
        FirestoreClientConfig.getFirestoreClientInterface().weeklyChallenges().enqueue(object : CustomCallback<WeeklyChallenges>() {
            override fun response(call: Call<WeeklyChallenges>?, response: Response<WeeklyChallenges>?) {
                // A closed screen gets no dialog dismissal, callback or cache write.
                if (activity.isActivityClosed())
                    return

                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                // On success the callback runs before the body is written to disk, so the cache is
                // refreshed after every successful fetch.
                if (response != null && response.isSuccessful && response.body() != null) {
                    val weeklyChallenges = response.body()
                    val challengeGenerator = ChallengeGenerator()
                    callback?.onSuccess(weeklyChallenges, challengeGenerator.getActiveChallenge(weeklyChallenges?.challenges),
                        challengeGenerator.getNextChallenge(weeklyChallenges?.challenges))

                    // The cache file name must match the one read in fetch and loadJsonFromCache;
                    // both build it from the same id value.
                    val weeklyChallengeJsonFile = FileUtils.createNewFile(AppDirectoryPath.APP_JSON_DIRECTORY_PATH,
                        WEEKLY_CHALLENGE_ID + ".json")
                    WriteUtils.writeResponseStringToDisk(GsonFactory.get().toJson(response.body()), weeklyChallengeJsonFile)
                } else {
                    callback?.onFailure()
                }
            }

            // Network failure dismisses the dialog, checks connectivity and gives the callback
            // onFailure.
            override fun failure(call: Call<WeeklyChallenges>?, t: Throwable?) {
                if (activity.isActivityClosed()) {
                    return
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                NetworkUtils.isNetworkAvailable(true)
                callback?.onFailure()
            }
        })
    }

    private fun loadJsonFromCache(base: ScreenBase, listener: FetchListener?) {
        val filePath = AppDirectoryPath.APP_JSON_DIRECTORY_PATH + File.separator + weeklyChallengeId + ".json"
        val assetFile = File(filePath)
        if (assetFile.exists()) {
            val json = StringRWUtils.readJsonString(assetFile.absolutePath)
            val type = object : TypeToken<WeeklyChallenges>() {}.type
            // Parsed as Any and then type-checked, so a file holding some other shape gives
            // onFailure rather than a wrong type.
            val possible = GsonFactory.fromJson<Any>(json, type)
            val possibleWeeklyChallenge = if (possible is WeeklyChallenges) possible else null

            // onFailure also runs when the file parses to something that is not WeeklyChallenges.
            possibleWeeklyChallenge?.run {
                val challengeGenerator = ChallengeGenerator()
                listener?.onSuccess(this,
                    challengeGenerator.getActiveChallenge(this.challenges),
                    challengeGenerator.getNextChallenge(this.challenges))
            } ?: listener?.onFailure()

        } else {
            listener?.onFailure()
        }
    }


    fun isEnabled() = enabled

    /**
     * No stored preferences counts as not shown.
     */
    fun isWeeklChallengePopupShown(): Boolean {
        return GlobalContext.get<Preference>(GlobalContext.PREFS)?.isWeeklyChallengePopupShown() ?: false
    }

    fun onWeeklChallengePopupShown() {
        GlobalContext.get<Preference>(GlobalContext.PREFS)?.setWeeklyChallengePopupShown()
    }
}
