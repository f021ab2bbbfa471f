package us.brinonex.elsa.screens.game.helper

import us.brinonex.elsa.api.content.server.model.ConversationContent
import us.brinonex.elsa.api.content.server.model.Exercise
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.utils.TimeConvertor

class VideoConvoGameHelper constructor(val exercises: List<Exercise>?,
                                       var currentQuestionIndex: Int, val isFromWordBank: Boolean) {
    /**
     * Both contents stay null until moveToNextQuestion() loads an exercise.
     */
    private var speakingContent: SpeakingContent? = null
    private var conversationContent: ConversationContent? = null

    /**
     * Inside the conversation clip's window, ends included, the conversation sentence is shown
     * when it is non-empty. Otherwise the speaking sentence is shown, or "" if there is none.
     * Example: window 5000..8000 ms, duration 6000 ms gives the conversation sentence.
     */
    fun getDisplayText(duration: Long): String {
        var displayText: String = speakingContent?.sentence ?: ""
        val interactionVideo = conversationContent?.lessonVideo
        if (interactionVideo != null) {
            val startTime = TimeConvertor().convertToMillis(interactionVideo.startTime)
            val endTime = TimeConvertor().convertToMillis(interactionVideo.endTime)
            if (duration in startTime..endTime) {
                val sentence = conversationContent?.sentence
                if (!sentence.isNullOrEmpty()) {
                    displayText = sentence
                }
            }
        }
        return displayText
    }

    fun getUserStartTime(): Long {
        val userStartTime = speakingContent?.lessonVideo?.startTime
        return TimeConvertor().convertToMillis(userStartTime)
    }

    fun getStartTime(): Long {
        val startTime = conversationContent?.lessonVideo?.startTime
        return TimeConvertor().convertToMillis(startTime)
    }

    /**
     * Past the speaking part's end, playback restarts at the conversation clip's start. Otherwise
     * the position is kept.
     */
    fun getCurrentStartTime(currentPosition: Long): Long {
        var currentStartTime = currentPosition
        if (currentPosition > getSpeakingEndTime()) {
            val talkContent = conversationContent
            if (talkContent != null) {
                val lessonVideo = talkContent.lessonVideo
                if (lessonVideo != null) {
                    currentStartTime = TimeConvertor().convertToMillis(lessonVideo.startTime)
                }
            }
        }

        return currentStartTime
    }

    private fun getSpeakingEndTime(): Long {
        val time = speakingContent?.lessonVideo?.endTime
        return TimeConvertor().convertToMillis(time)
    }

    fun moveToNextQuestion() {
        // In word-bank mode the index is not advanced, so the same exercise is reloaded. Otherwise
        // the first call already loads index + 1. The resulting index must be within exercises, or
        // get() throws.
        if (!isFromWordBank) {
            currentQuestionIndex++
        }
        conversationContent = exercises?.get(currentQuestionIndex)?.conversationContent
        speakingContent = exercises?.get(currentQuestionIndex)?.speakingContent
    }

    /*
      Checks current exercise reaches to the last point
     */
    fun isCurrentQuestionFinished(currentDuration: Long): Boolean {
        return currentDuration >= getSpeakingEndTime()
    }
}
