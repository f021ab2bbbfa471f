package us.brinonex.elsa.screens.game.curriculum

import gi.GameHost

/**
 * Curriculum game lifecycle listener.
 */
class CurriculumGameListener(private val screen: CurriculumGameScreenV3) : GameHost.GameLifecycleListener {

    override fun onStart() {

    }

    override fun onUpdate() {

    }

    override fun onFinish() {
        // The UI is refreshed before the finish handler runs, so that handler sees the final game
        // state.
        screen.refreshUi()
        screen.handleGameFinished()
    }
}
