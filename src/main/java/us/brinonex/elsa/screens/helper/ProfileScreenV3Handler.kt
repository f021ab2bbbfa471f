package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.firebase.model.ProgressTodayV3
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory

class ProfileScreenV3Handler {

    companion object {
        const val VERSION_3_1 = "v3.1"
    }

    private val progressToday: ProgressTodayV3
    private var version31Matched: Boolean

    init {
        // The remote config flag is parsed once at construction; if that gives no ProgressTodayV3,
        // the default object is used.
        val progressTodayObj = GsonFactory.fromJson("flag_progress_today_v3", getProgressTodayV3Json(), ProgressTodayV3::class.java) as? ProgressTodayV3
        progressToday = progressTodayObj ?: ProgressTodayV3.default

        // The v3 flow is on only when version is exactly "v3.1".
        version31Matched = (progressToday.version == VERSION_3_1)
    }

    fun getProgressTodayV3(): ProgressTodayV3? {
        return progressToday
    }

    fun getProgressTodayV3Json(): String {
        val firebaseRemoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
        // Gives an empty string when remote config is not registered.
        return firebaseRemoteConfig?.getString("flag_progress_today_v3") ?: ""
    }

    fun isProgressTodayV3(): Boolean {
        return version31Matched
    }

}
