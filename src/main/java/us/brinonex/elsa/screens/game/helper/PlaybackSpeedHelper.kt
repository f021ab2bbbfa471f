package us.brinonex.elsa.screens.game.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.firebase.model.PlaybackSpeedModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.sound.PlaybackSpeed

class PlaybackSpeedHelper {

    fun isSlowPlaybackEnabled(): Boolean {
        val model = fetchPlaybackSpeedModel()
        return isSlowPlaybackEnabled(model)
    }

    /**
     * True only when the flag is true and the first speed entry equals the slow speed, ignoring
     * case. An empty or missing list gives false.
     */
    fun isSlowPlaybackEnabled(playbackSpeedModel: PlaybackSpeedModel?): Boolean {
        val enabled = playbackSpeedModel?.flag == true
        if (enabled) {
            val speedList = playbackSpeedModel?.speed ?: listOf()
            for (speed in speedList) {
                // Only the first configured speed decides whether slow playback is enabled
                return speed.equals(PlaybackSpeed.SLOW.speed, true)
            }
        }

        return false
    }

    private fun fetchPlaybackSpeedModel(): PlaybackSpeedModel? {
        val fireBaseRemoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        // Without remote config, a default with the flag off is parsed, so slow playback is off.
        val playSpeedFile = fireBaseRemoteConfig?.getString("flag_playback_speed") ?:
            "{\"flag\":false}"
        // A parse result that isn't a PlaybackSpeedModel becomes null, which counts as disabled.
        return GsonFactory.fromJson("flag_playback_speed", playSpeedFile,
            PlaybackSpeedModel::class.java) as? PlaybackSpeedModel
    }
}
