package us.brinonex.elsa.screens.game.conversation

/**
 * Says whether a conversation line belongs to the app's side or the user's side.
 */
enum class EUPart {
    ELSA_PART, USER_PART
}
