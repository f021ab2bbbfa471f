package us.brinonex.elsa.screens.game.controls;

import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.screens.game.GameScreenCallback;
import us.brinonex.elsa.sound.SoundRecorder;

/**
 * Records the user's answers in the conversation game and keeps the game state's recording flag.
 * Recording stops when the screen goes inactive.
 */
public class ConversationRecorderListener implements SoundRecorder.EventListener {
    private final GameScreenCallback callback;
    private final AudioPlayer feedbackPlayer;
    private final GameState state;
    private final ConversationViewHelper viewHelper;
    private final SoundRecorder recorder = new SoundRecorder(false);
    private boolean active = true;

    public ConversationRecorderListener(GameScreenCallback callback, AudioPlayer feedbackPlayer, GameState state,
                                        ConversationViewHelper viewHelper) {
        this.callback = callback;
        this.feedbackPlayer = feedbackPlayer;
        this.state = state;
        this.viewHelper = viewHelper;
        recorder.setListener(this);
    }

    public void startRecording(String phrase) {
        if (!active || state.isRecording()) {
            return;
        }
        feedbackPlayer.stop();
        state.setRecording(true);
        recorder.startRecording(AppDirectoryPath.RECORDING_CACHE_PATH, phrase, callback.getCurrentIndex(), null);
    }

    public void stopRecording(String phrase) {
        if (!state.isRecording()) {
            return;
        }
        recorder.stopRecording(false);
        state.setRecording(false);
        callback.onAttemptFinished();
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active && state.isRecording()) {
            recorder.stopRecording(true);
            state.setRecording(false);
            callback.refreshViews();
        }
    }

    public boolean isConversationMode() {
        GameSession session = callback.getScoreManager();
        return session != null && session.getGameType() == GameType.CONVERSATION;
    }

    @Override
    public void onSoundRecordingSampleAvailable(double levelDb) {
    }

    @Override
    public void onWavPacketAvailable(int packetIndex, String wavFileUri, int exerciseIndex) {
    }

    @Override
    public void onRecorderError(int errorCode) {
        state.setRecording(false);
        callback.getActivity().runOnUiThread(callback::refreshViews);
    }
}
