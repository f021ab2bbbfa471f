package us.brinonex.elsa.screens.game.intonation

import us.brinonex.elsa.api.speech.server.model.post.websocket.IntonationTargetInfo
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import us.brinonex.elsa.screens.game.base.GameInterface

/**
 * Intonation games supply their own targets, so the inherited stress markers default to a new
 * empty list.
 */
interface IntonationGameInterface: GameInterface {
    fun getIntonationTargetInfos(): MutableList<IntonationTargetInfo>?
    override fun getDefaultStressMarkers(): MutableList<WordStressMarker> = mutableListOf()
}
