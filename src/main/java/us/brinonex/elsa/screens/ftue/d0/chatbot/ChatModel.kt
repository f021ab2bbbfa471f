package us.brinonex.elsa.screens.ftue.d0.chatbot

import us.brinonex.elsa.game.GameType

/**
 * Which fields are set depends on the constructor used; the others keep the -1 or empty defaults.
 */
class ChatModel(val chatType: ChatType? = null) {
    var chatMessageId: Int = -1
    /**
     * Feedback chats hold two variants, picked by score: below 80, or 80 and above.
     */
    var messageScoreBelow80Id: Int = -1
    var messageScoreAboveOrEqual80Id: Int = -1
    var enChatMessage: String = ""
    var enMessageScoreBelow80: String = ""
    var enMessageScoreAboveOrEqual80: String = ""
    var audioId: Int = -1
    /**
     * In the script, audioId goes with the 80-and-above message and lowScoreAudioId with the
     * below-80 one.
     */
    var lowScoreAudioId: Int = -1
    var lastFinishedChat = false
    /**
     * Starts as an empty string, but the lesson constructor may set it to null.
     */
    var lessonId: String? = ""
    var moduleId: String? = ""
    var gameType: GameType? = null

    constructor(chatType: ChatType, chatMessage: Int, enChatMessage: String, audioId: Int) : this(chatType) {
        this.chatMessageId = chatMessage
        this.enChatMessage = enChatMessage
        this.audioId = audioId
    }

    constructor(chatType: ChatType, enChatMessage: String) : this(chatType) {
        this.enChatMessage = enChatMessage
    }

    constructor(chatType: ChatType, messageScoreBelow80: Int, messageScoreAboveOrEqual80: Int, enMessageScoreBelow80: String, enMessageScoreAboveOrEqual80: String, audioId: Int, lowScoreAudioId: Int) : this(chatType) {
        this.messageScoreBelow80Id = messageScoreBelow80
        this.enMessageScoreBelow80 = enMessageScoreBelow80
        this.messageScoreAboveOrEqual80Id = messageScoreAboveOrEqual80
        this.enMessageScoreAboveOrEqual80 = enMessageScoreAboveOrEqual80
        this.audioId = audioId
        this.lowScoreAudioId = lowScoreAudioId
    }

    constructor(chatType: ChatType, lessonId: String?, moduleId: String?, gameType: GameType?) : this(chatType) {
        this.lessonId = lessonId
        this.moduleId = moduleId
        this.gameType = gameType
    }
}
