package us.brinonex.elsa.screens.ftue.d0.chatbot

/**
 * The position in the script, not the type alone, decides where a chat appears.
 */
enum class ChatType {
    ELSA_GENERAL_MESSAGE,
    ELSA_FINAL_MESSAGE,
    USER_CHOICE_BUTTON,
    EXERCISE_BOX,
    CELEBRATION_IMAGE,
    PRONUNCIATION_FEEDBACK,
    VIDEO_CONVERSATION_BUTTON,
    INTONATION_LESSON_BUTTON,
}
