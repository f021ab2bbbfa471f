package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import us.brinonex.elsa.firebase.model.NewReleasesModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.screens.home.model.NewFeatureReleaseId

class ExploreNewReleasesHelper {
    companion object {
        fun getNewReleasesModel(): List<NewReleasesModel>? {
            val fireRemote = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
            // A missing config falls back to an empty string, which is then parsed the same way as
            // a real value.
            val responseStr = fireRemote?.getString("flag_new_releases") ?: ""
            val type = object : TypeToken<List<NewReleasesModel>>() {}.type
            val newReleases: Any? = GsonFactory.fromJson(responseStr, type)
            // Anything that does not parse to a list yields null rather than throwing a cast
            // error.
            return newReleases as? List<NewReleasesModel>
        }

        fun getVipEventModel(): NewReleasesModel? {
            getNewReleasesModel()?.forEach { newReleasesModel ->
                val feature = newReleasesModel.feature
                // Returns the first entry whose feature matches the VIP event id; later matches
                // are ignored.
                if (feature != null && feature == NewFeatureReleaseId.VIP_EVENT.featureId) {
                    return newReleasesModel
                }
            }
            // Null both when no entry matches and when the release list could not be read.
            return null
        }
    }
}
