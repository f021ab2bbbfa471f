package us.brinonex.elsa.screens.game.base

import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker

interface KaraokeGameInterface: GameInterface {
    fun onStreamFinished(index: Int, result: SpeechRecorderResult)

    /**
     * Karaoke games supply no stress markers by default; a new empty mutable list is returned on
     * each call.
     */
    override fun getDefaultStressMarkers(): List<WordStressMarker> = mutableListOf()
}
