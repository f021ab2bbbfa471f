package us.brinonex.elsa.screens.game.conversation

import us.brinonex.elsa.api.content.server.model.ConversationContent
import us.brinonex.elsa.api.content.server.model.Exercise
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.game.ConvoGameResultEntry

/**
 * Use to create list of chat model for video conversation screen
 */

class VideoConvoModelGenerator(var exercises: List<Exercise>?,
                               var resultEntries: List<ConvoGameResultEntry>?) {

    /**
     * Returns the first entry whose exerciseId matches, or null when the id is null, the list is
     * empty or nothing matches; if ids repeat, later entries are ignored.
     */
    private fun findResultEntry(exerciseId: Int?, resultEntries: List<ConvoGameResultEntry>?): ConvoGameResultEntry? {
        if (exerciseId == null || resultEntries.isNullOrEmpty()) {
            return null
        }

        for (resultEntry in resultEntries) {
            val id = resultEntry.exerciseId
            if (exerciseId == null || id != exerciseId) {
                continue
            }

            return resultEntry
        }

        return null
    }

    /**
     * An empty list is returned when there are no exercises, so this never actually returns null.
     */
    fun generateChatModel(): MutableList<VideoConvoChatModel>? {
        val videoConvoChatModels = ArrayList<VideoConvoChatModel>()
        if (exercises.isNullOrEmpty()) {
            return videoConvoChatModels
        }

        exercises?.forEach { exercise ->
            val exerciseId = exercise.id
            exercise.conversationContent?.let {
                // An exercise may add a model row for its conversation content, then another for
                // its speaking content, so one exercise can produce zero, one or two models.
                videoConvoChatModels.add(VideoConvoChatModel(EUPart.ELSA_PART, exerciseId, exercise.conversationContent,
                        null, null))
            }

            exercise.speakingContent?.let {
                // Only speaking content rows get a result entry; conversation content rows always
                // carry null.
                videoConvoChatModels.add(VideoConvoChatModel(EUPart.USER_PART, exerciseId, null,
                        exercise.speakingContent, findResultEntry(exerciseId, resultEntries)))
            }
        }

        return videoConvoChatModels
    }

    data class VideoConvoChatModel(var part: EUPart, var exerciseIndex: Int,
                                   var conversationContent: ConversationContent?,
                                   var speakingContent: SpeakingContent?,
                                   var resultEntry: ConvoGameResultEntry?)
}
