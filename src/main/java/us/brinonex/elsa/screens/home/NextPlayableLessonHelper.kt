package us.brinonex.elsa.screens.home

import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.level.LevelUtils
import us.brinonex.elsa.utils.AlertUtils

class NextPlayableLessonHelper {

    /**
     * Walks themes in home screen order and their modules in the order they are returned, and
     * gives back the first playable lesson found. Returns null when prefs, themes or the content
     * holder are missing, or when no lesson is playable.
     */
    fun getNextPlayableLesson(): LocalLesson? {
        val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)
        val allThemes = prefs?.getHomeScreenSortedThemesInfo()
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        if (allThemes == null || allThemes.isEmpty() || contentHolder == null) {
            return null
        }
        allThemes.forEach {
            val themeId = it.themeId
            val themeModules = contentHolder.getModulesFromThemeId(themeId)
            themeModules.forEach {
                val nextPlayableLesson = contentHolder.returnNextPlayableLessonInModule(it.moduleId)
                if (nextPlayableLesson != null) {
                    // The lesson is found by module, so the theme id is stored on it here;
                    // startLesson needs it later.
                    nextPlayableLesson.themeId = themeId
                    return nextPlayableLesson
                }
            }
        }
        return null
    }

    fun startNextLesson(activity: ScreenBase) {
        val lesson = getNextPlayableLesson()
        // With no playable lesson, nothing happens and no message is shown.
        if (lesson != null) {
            if (LevelUtils.isLessonDownloadedFully(lesson)) {
                // Lesson already downloaded. Proceed to play the lesson.
                LevelUtils.startLesson(activity, lesson, lesson.themeId, false, false, false)
            } else {
                // Lesson not downloaded. Perform lesson downloading...
                LevelUtils.downloadLesson(activity, lesson.lessonId, lesson.moduleId, false,
                        object : SuccessFailureCallback {
                            override fun onSuccess() {
                                // The download finishes asynchronously, so the screen may already
                                // be closed; starting a lesson or showing a toast then is skipped.
                                if (!activity.isActivityClosed) {
                                    // Downloading successful. Proceed to play the lesson.
                                    LevelUtils.startLesson(activity, lesson, lesson.themeId, false, false, false)
                                }
                            }

                            override fun onFailure() {
                                if (!activity.isActivityClosed) {
                                    val message = activity.getString(R.string.failed_to_load_details_try_again)
                                    AlertUtils.showToast(message)
                                }
                            }
                        })
            }
        }
    }
}
