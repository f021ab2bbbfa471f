package us.brinonex.elsa.screens.home.coach

import java.util.ArrayList

import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.global.GlobalContext

class RecInAppLessonFetcher {
    /**
     * Collects lessons of the given game types and returns at most lessonLimit of them, unplayed
     * first; returns an empty list when no content holder is registered.
     */
    fun getLessons(gameTypes: List<GameType>, lessonLimit: Int): List<LocalLesson> {
        val lessonList: MutableList<LocalLesson> = ArrayList()
        val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)

        if (contentHolder != null) {

            // Lessons are split by played state so unplayed ones can fill the result before any
            // played ones.
            val nonPlayedLessons: MutableList<LocalLesson> = ArrayList()
            val playedLessons: MutableList<LocalLesson> = ArrayList()

            for (gameType in gameTypes) {
                val allLessons = contentHolder.getAllLessons(gameType)

                for (lesson in allLessons) {
                    // Null entries from the holder are skipped rather than passed on.
                    if (lesson != null) {
                        if (lesson.isPlayed) {
                            playedLessons.add(lesson)
                        } else {
                            nonPlayedLessons.add(lesson)
                        }
                    }
                }
            }

            return getMixedList(nonPlayedLessons, playedLessons, lessonLimit)
        }

        return lessonList
    }

    // Mix the list of played and non played lessons according to Lesson limit.
    fun getMixedList(nonPlayedLessons: MutableList<LocalLesson>, playedLessons: MutableList<LocalLesson>, lessonLimit: Int): List<LocalLesson> {
        val lessonList: MutableList<LocalLesson> = ArrayList()

        // Shuffle the list.
        nonPlayedLessons.shuffle()

        // If non played lesson list is larger than or equal to lesson limit count,
        // then return non played lesson list.
        if (nonPlayedLessons.size >= lessonLimit) {
            // The returned list is a view backed by nonPlayedLessons, not a copy. A negative
            // lessonLimit makes subList throw.
            return nonPlayedLessons.subList(0, lessonLimit)
        }

        // Add the non played list to the result.
        lessonList.addAll(nonPlayedLessons)

        // Shuffle the list.
        playedLessons.shuffle()

        // Now, iterate the played list until it reaches Lesson limit.
        val loopLimit = lessonLimit - nonPlayedLessons.size
        // Example: limit 5 with 2 unplayed leaves 3 slots, and with only 1 played lesson the loop
        // stops after 1, giving 3 lessons.
        for (i in 0 until loopLimit) {
            if (i >= playedLessons.size) {
                break
            }
            lessonList.add(playedLessons[i])
        }

        // Return mixed lesson list.
        return lessonList
    }
}
