package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.api.content.server.model.PlanetVideoModel
import us.brinonex.elsa.api.content.server.model.Theme
import us.brinonex.elsa.api.content.server.model.VideoInterfaceElements
import us.brinonex.elsa.config.DeviceConfig
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.utils.StringUtils

/**
 * Video assets come from the theme entry whose screen id is VIDEO_PLANET_ASSETS, read only while
 * the remote flag is on.
 */
class VideoPlanetHelper(val theme: Theme?) {

    companion object {
        const val VIDEO_PLANET_ASSETS = "video_planet_assets"
        const val ALL_VIDEO_TAG = "all_videos"
        const val INTRO_VIDEO_TAG = "intro_video"
        const val YOUTUBE_VIDEO_TYPE = "youtube"
        const val HOSTED_VIDEO_TYPE = "hosted"
    }

    /**
     * Evaluated once at construction; a flag flipped later does not reload the elements.
     */
    private val interfaceElements: VideoInterfaceElements? = loadInterfaceElements()

    private fun loadInterfaceElements(): VideoInterfaceElements? {
        if (isEnabled()) {
            theme?.userInterfaceElements?.forEach {
                // Only the first matching entry is parsed.
                if (StringUtils.equals(it.screenId, VIDEO_PLANET_ASSETS)) {
                    return GsonFactory.fromJson(it.json, VideoInterfaceElements::class.java) as? VideoInterfaceElements
                }
            }
        }
        return null
    }

    fun getPlanetAllVideos(): List<PlanetVideoModel>? {
        return interfaceElements?.videos
    }

    /**
     * Returns null when there are no videos, but an empty list when videos exist and none is
     * tagged intro.
     */
    fun getPlanetIntroVideo(): List<PlanetVideoModel>? {
        interfaceElements?.videos?.apply {
            if (!this.isNullOrEmpty()) {
                val introVideos = mutableListOf<PlanetVideoModel>()
                // A video carrying the intro tag more than once is added once per tag.
                this.forEach { video ->
                    video.tags?.forEach { tag ->
                        if (tag == INTRO_VIDEO_TAG) {
                            introVideos.add(video)
                        }
                    }
                }
                return introVideos
            }
        }
        return null
    }

    fun isDeviceSupported() : Boolean {
        // Support is assumed when no device config is registered.
        return GlobalContext.get<DeviceConfig>(GlobalContext.DEVICE_CONFIG)?.isVideoPlanetSupported() ?: true
    }

    fun isEnabled(): Boolean {
        // Disabled when remote config is unavailable.
        return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getBoolean("flag_video_planet")
                ?: false
    }
}
