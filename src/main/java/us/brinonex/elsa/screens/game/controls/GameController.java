/*
 * Holds the session and the engine; only pausing and exiting reach the engine, through pause and
 * quit. The play, attempt, skip and recording actions are empty. Each alias routes to one of them,
 * so code added to an action serves every game's name for it.
 */
package us.brinonex.elsa.screens.game.controls;

import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.screens.game.GameEngine;

/**
 * Passes the player's actions in a level game on to its engine.
 */
public class GameController {

    private final GameSession session;
    private final GameEngine engine;

    public GameController(GameSession session, GameEngine engine) {
        this.session = session;
        this.engine = engine;
    }

    public void onGamePaused() {
        engine.pause();
    }

    public void onAnswerPlayed() {
    }

    public void onAttemptPlayed() {
    }

    public void onSkip() {
    }

    public void onRecordingFinished() {
    }

    // The word art and sentence stress games' names for the same actions
    public void onNativePlayback() {
        onAnswerPlayed();
    }

    public void onSentenceAudioPlayed() {
        onAnswerPlayed();
    }

    public void onRecordingPlayback() {
        onAttemptPlayed();
    }

    public void onUserAudioPlayed() {
        onAttemptPlayed();
    }

    public void onAttempt() {
        onRecordingFinished();
    }

    public void onScored() {
        onRecordingFinished();
    }

    public void onExit(String sentence) {
        // The engine quits whatever sentence is passed.
        engine.quit();
    }

    public GameSession getSession() {
        return session;
    }
}
