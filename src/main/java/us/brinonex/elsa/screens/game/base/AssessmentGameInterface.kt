package us.brinonex.elsa.screens.game.base

interface AssessmentGameInterface : GameInterface {

    /**
     * May return null when no pause reference is available.
     */
    fun getPauseReference(): Map<String, String>?
}
