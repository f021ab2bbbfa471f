package us.brinonex.elsa.screens.ftue.d0.chatbot

/**
 * Finishes the chat screen once the chat reports completion; the success flag and completed state
 * are set before finish().
 */
class ChatActivityFinishListener(private val activity: ChatActivity) : ChatActivity.ChatCallback {
    override fun onChatCompleted() {
        activity.setLastSuccess(true)
        activity.chatController?.setCompleted(true)
        // Playback is stopped before finishing so audio does not keep running after the screen
        // closes.
        activity.mediaPlayer?.stop()
        activity.finish()
    }
}
