package us.brinonex.elsa.screens.helper

import android.content.Intent

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonSyntaxException

import java.io.File

import us.brinonex.elsa.R
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.firebase.model.KarokeEventModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.helper.LessonTracker
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.helper.FileDLHelper
import us.brinonex.elsa.screens.game.karaoke.KaraokeGameScreen
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.StringRWUtils

/**
 * This is helper class for Karaoke event
 */
class KaraokeEventHelper(val activity: ScreenBase) {

    companion object {
        /**
         * Get karaoke event JSON string from firebase remote config
         */
        fun getKaraokeEventJson(): String {
            val firebaseConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            if (firebaseConfig != null) {
                val karaokeMetaData: String? = firebaseConfig.getString("karaoke")
                if (karaokeMetaData != null) {
                    return karaokeMetaData
                }
            }

            // Missing remote config gives an empty string, which parseEventModel turns into no
            // event.
            return ""
        }
    }

    /**
     * Read once, when the helper is constructed. Later changes to the remote config need a new
     * instance.
     */
    private val eventModel: KarokeEventModel? = parseEventModel(getKaraokeEventJson())

    /**
     * Parse karaoke event JSON string to Object
     */
    private fun parseEventModel(metaModuleString: String?): KarokeEventModel? {
        if (metaModuleString.isNullOrEmpty()) {
            return null
        }

        try {
            val karaokeEventModel = GsonFactory.fromJson(metaModuleString, KarokeEventModel::class.java) as? KarokeEventModel
            return karaokeEventModel
        } catch (e: JsonSyntaxException) {
            // malformed config is treated as no event
        }

        return null
    }

    fun getFileNameFromUrl(path: String?): String {
        if (path != null) {
            val sub = path.lastIndexOf("/")
            // The result keeps the leading "/", so "a/b/c.json" gives "/c.json". With no "/" in
            // the path, index -1 makes substring throw.
            return path.substring(sub, path.length)
        }
        return ""
    }

    /**
     * Check event is enabled or not
     */
    fun isEnabled(): Boolean {
        // Both URLs must be present. A model that failed to parse counts as disabled.
        return !eventModel?.mediaFile.isNullOrEmpty() && !eventModel?.metaFile.isNullOrEmpty()
    }

    /**
     * Start karaoke game
     */
    fun startGame(id:String?, metaFile: File, mediaFile: File) {
        // The module is marked as downloaded before the game opens, whether or not the files were
        // fetched on this run.
        LessonTracker.onKaraokeModuleDownloaded(id, AppDirectoryPath.KARAOKE_PATH)
        val jsonData = StringRWUtils.readJsonString(metaFile.absolutePath)
        val karaokeGameIntent = Intent(activity, KaraokeGameScreen::class.java)
        karaokeGameIntent.putExtra("karaoke.id", eventModel?.id)
        karaokeGameIntent.putExtra("karaoke.media.url", eventModel?.mediaFile)
        karaokeGameIntent.putExtra("karaoke.json.key", jsonData)
        karaokeGameIntent.putExtra("karaoke.media.path", mediaFile.absolutePath)
        activity.startActivity(karaokeGameIntent)
    }

    /**
     * Start karaoke event
     */
    fun startKaraoke() {
        if (!isEnabled()) {
            // KARAOKE event is not enabled
            return
        }

        // Files live under KARAOKE_PATH/<id>/, or straight under KARAOKE_PATH when there is no id.
        // The same paths decide whether an earlier download can be reused.
        val metaFile = File(AppDirectoryPath.KARAOKE_PATH + "/" + (if (eventModel?.id.isNullOrEmpty()) "" else eventModel?.id+"/") + getFileNameFromUrl(eventModel?.metaFile))
        val mediaFile = File(AppDirectoryPath.KARAOKE_PATH + "/" + (if (eventModel?.id.isNullOrEmpty()) "" else eventModel?.id+"/") + getFileNameFromUrl(eventModel?.mediaFile))

        // Both files must exist to skip the download. If either is missing, the media file is
        // fetched again even when it already exists.
        if (mediaFile.exists() && metaFile.exists()) {
            // Already downloaded, so open directly
            startGame(eventModel?.id, metaFile, mediaFile)
        } else {
            // Start download media and json file
            val progressBar = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
            progressBar.show()
            val fileDownloader = FileDLHelper(activity, "")

            val callback = object : SuccessFailureCallback {
                override fun onSuccess() {
                    // Download results can arrive after the screen closes. In that case they are
                    // dropped, and the dialog is not touched.
                    if (activity.isActivityClosed()) {
                        return
                    }

                    if (!metaFile.exists()) {
                        // The media file is downloaded first, then the meta file. This same
                        // callback handles both, so once the meta file exists the second onSuccess
                        // starts the game.
                        fileDownloader.downloadFile(FileDLHelper.FileType.JSON, eventModel?.metaFile, metaFile.absolutePath, this, true)
                    } else {
                        if (progressBar.isShowing) {
                            progressBar.dismiss()
                        }

                        startGame(eventModel?.id, metaFile, mediaFile)
                    }
                }

                override fun onFailure() {
                    if (activity.isActivityClosed()) {
                        return
                    }

                    if (progressBar.isShowing) {
                        progressBar.dismiss()
                    }

                    AlertUtils.showToast(activity.getString(R.string.download_failed_try_agian))
                }
            }

            fileDownloader.downloadFile(FileDLHelper.FileType.MEDIA, eventModel?.mediaFile, mediaFile.absolutePath, callback, true)
        }
    }
}
