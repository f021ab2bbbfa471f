package us.brinonex.elsa.learning

import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.learning.model.LearnedLesson
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.utils.DateUtils

/**
 * Keeps an in-memory copy of recently learned lessons per game type, backed by the database; each
 * list holds newest first and is trimmed to MAX_LIMIT entries.
 */
class LLDBHelper(private var db: LearningDB?) {

    private val supportedGameTypes = GameType.getDBSupportedGameTypes()
    private val m = HashMap<GameType, MutableList<LearnedLesson>>()

    init {
        //READ data from the database and refresh our in-memory map.
        initializeMap()
    }

    /**
     * Folds alias game types onto the key used in the map, e.g. VIDEO_CONVERSATION and
     * CONVERSATION_LINKAGE both map to CONVERSATION.
     */
    private fun determineGameType(type: GameType): GameType {
        var gameType = type
        if (gameType == GameType.VIDEO_CONVERSATION
            || gameType == GameType.CONVERSATION_LINKAGE
        ) {
            gameType = GameType.CONVERSATION
        } else if (gameType == GameType.LISTEN_TEXT2AUDIO) {
            gameType = GameType.LISTEN_AUDIO2TEXT
        }
        return gameType
    }

    private fun initializeMap() {
        supportedGameTypes.forEach { it ->
            val lst = mutableListOf<LearnedLesson>()
            // Alias types get no key of their own; their lessons are loaded under the type they
            // fold into, so lookups must go through determineGameType.
            if (it == GameType.LISTEN_TEXT2AUDIO) {
                //do not add to the map.
            } else if (it == GameType.VIDEO_CONVERSATION || it == GameType.CONVERSATION_LINKAGE) {
                //do not add to the map.
            } else {
                val allGt = mutableListOf(it.gameType)
                if (it == GameType.CONVERSATION) {
                    allGt.add(GameType.VIDEO_CONVERSATION.gameType)
                    allGt.add(GameType.CONVERSATION_LINKAGE.gameType)
                } else if (it == GameType.LISTEN_AUDIO2TEXT) {
                    allGt.add(GameType.LISTEN_TEXT2AUDIO.gameType)
                }
                val dbLessons = db?.getLessons(allGt)
                lst.addAll(dbLessons ?: listOf())
                m[it] = lst
            }
        }
    }

    private fun trimLists(type: GameType?, list: MutableList<LearnedLesson>?) {
        // Only types already keyed in the map are trimmed; with a null or unknown type the
        // database keeps every row.
        if (type == null || !m.containsKey(type)) {
            return
        }
        if (list.isNullOrEmpty()) {
            return
        }
        var size = list.size
        val listRemove = ArrayList<LearnedLesson>()
        var shouldTrim = false
        // Drops entries from the tail, which holds the oldest lessons because new ones are
        // inserted at index 0; each dropped lesson is also deleted from the database.
        while (size > MAX_LIMIT) {
            shouldTrim = true
            val ll = list[size - 1]
            listRemove.add(ll)
            db?.deleteLesson(ll)
            size--
        }
        if (shouldTrim) {
            list.removeAll(listRemove)
        }
    }

    /**
     * Clears only the cache; database rows stay until the helper is rebuilt.
     */
    fun clearLL() {
        m.clear()
    }

    fun getLearnedLessons(gameType: GameType?): List<LearnedLesson> = if (gameType == null) {
        listOf()
    } else {
        val lst = m[determineGameType(gameType)]
        if (lst.isNullOrEmpty()) {
            listOf()
        } else {
            // Returns the live cached list, so later finished lessons change what callers already
            // hold.
            lst
        }
    }

    fun indexOf(
        lessonId: String?,
        moduleId: String?,
        lessonNumericId: Int?,
        list: List<LearnedLesson>?
    ) =
        if (lessonId.isNullOrEmpty() || moduleId.isNullOrEmpty() ||
            lessonNumericId == null || list.isNullOrEmpty()
        ) {
            -1
        } else {
            // Returns -1 when nothing matches, because indexOf(null) finds no element.
            val find = list.find {
                it.lessonNumericId == lessonNumericId ||
                        (it.moduleId == moduleId && it.lessonId == lessonId)
            }
            list.indexOf(find)
        }

    fun onLessonFinished(
        moduleId: String?,
        lessonId: String?,
        lessonNumericId: Int?,
        gameType: GameType?,
        totalPoints: Int?,
        regularScore: Float?, advancedScore: Float?,
        onsScore: Float?,
        nsScore: Float?,
        epsScore: Float?,
        wssScore: Float?,
        sisScore: Float?,
        lisScore: Float?,
        flsScore: Float?,
        lnkScore: Float?
    ) {
        // Rejects types outside the database-supported set, so unsupported games are never stored
        // or cached.
        if (lessonId.isNullOrEmpty() || moduleId.isNullOrEmpty() || gameType == null || !supportedGameTypes.contains(
                gameType
            )
        ) {
            return
        }
        val lt = DateUtils.getYMDTFormat(System.currentTimeMillis())
        val ll = LearnedLesson(
            lastPlayedTimeMillis = lt,
            moduleId = moduleId, lessonId = lessonId,
            lessonNumericId = lessonNumericId, gameType = gameType, totalPoints = totalPoints ?: 0,
            regularScore = ScoreFormatter.getRoundedPercentage(regularScore),
            advancedScore = ScoreFormatter.getRoundedPercentage(advancedScore),
            epsScore = ScoreFormatter.getRPN(epsScore),
            onsScore = ScoreFormatter.getRPN(onsScore),
            nsScore = ScoreFormatter.getRPN(nsScore),
            wssScore = ScoreFormatter.getRPN(wssScore),
            sisScore = ScoreFormatter.getRPN(sisScore),
            lisScore = ScoreFormatter.getRPN(lisScore),
            flsScore = ScoreFormatter.getRPN(flsScore),
            lnkScore = ScoreFormatter.getRPN(lnkScore)
        )
        val type = determineGameType(gameType)
        val lst = m[type]
        var mutableList = if (lst.isNullOrEmpty()) {
            mutableListOf()
        } else {
            lst
        }
        // A match on numeric id alone counts as the same lesson, even if module and lesson ids
        // differ.
        val previous = indexOf(lessonId, moduleId, lessonNumericId, mutableList)
        if (previous != -1) {
            // The removed entry may hold an older timestamp, so deleting by the new lesson relies
            // on the database matching on ids rather than every field.
            mutableList.removeAt(previous)
            db?.deleteLesson(ll)
        }
        mutableList.add(0, ll)
        db?.insertLesson(ll)
        trimLists(type, mutableList)
        m[type] = mutableList
    }

    companion object {
        /**
         * Largest number of lessons kept per game type.
         */
        const val MAX_LIMIT = 11
    }
}
