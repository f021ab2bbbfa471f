package us.brinonex.elsa.prefs.model

/**
 * All fields default to false, zero or empty, so a fresh instance means no progress recorded.
 */
class FTUED0D7Status {
    var isD0D7EnabledNewUser: Boolean = false
    var isNewUser: Boolean = false
    var isTodaysLessonsCompleted: Boolean = false
    var isFinished: Boolean = false
    var popupShownDay: String = ""
    var popupShownTime: Long = 0

    // list of lesson ids
    var currentLessonIds: List<String> = emptyList()
    // day count
    var dayCount: Int = 0
    // lessons completed day count
    var lessonsDay: Int = 0
    // user creation timestamp
    var userCreationTimestamp: Long = 0
    // matched module id
    var matchedModuleId = ""
}
