/*
 * Two callbacks around the playback of one sound, with no arguments.
 */
package listeners

/**
 * Told when a sound starts and when it has played to its end.
 */
interface PlaybackCallback {
    fun onStart()

    fun onComplete()
}
