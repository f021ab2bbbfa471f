package us.brinonex.elsa.screens.ftue.d0.chatbot

import audio.AudioPlayer
import playback.PlaybackCallback

/**
 * Forwards audio load events to the optional playback callback, then moves the chat on.
 */
class ChatActivityLoadListener(
    private val callback: PlaybackCallback?,
    private val activity: ChatActivity
) : AudioPlayer.LoadListener {
    /**
     * The next step loads when playback starts and again when it finishes, so each audio clip
     * triggers loadNextStep() twice.
     */
    override fun onStart() {
        callback?.onStart()
        activity.loadNextStep()
    }

    override fun onUpdate() {
        // no-op
    }

    /**
     * The callback is notified before the next step loads, so it sees the finish ahead of any new
     * step.
     */
    override fun onFinished() {
        callback?.onFinished()
        activity.loadNextStep()
    }
}
