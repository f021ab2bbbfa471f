package us.brinonex.elsa.screens.game.helper.server.handler;

import java.io.File;

import us.brinonex.elsa.speech.api.model.post.StreamDetailsBody;

/**
 * Contract for streaming recorded audio packets to the speech server, keyed by a process id per
 * recording.
 */
public interface SpeechServerHandler {
    /**
     * Delay in milliseconds for filler packets; the WebSocket handler ignores dummy packets
     * entirely.
     */
    int DUMMY_PACKET_DELAY_MILLS = 500;

    void onStop(boolean reconnect);

    void fetchStreamId(String processId, int roundId, StreamDetailsBody requestBody, boolean fromPause);

    void forwardPacket(String processId, int index, File encodedFile, boolean lastPacket);

    void forwardDummyPacket(String processId, int index);

    boolean isStreamInProgress();

    boolean isStreamStarted(String processId);

    String getStreamId(String processId);

    StreamInitInfo getStreamInfo(String processId);

    String getPacketType();

    void onActivityResume();

    void onActivityStop();

    int getAverageUploadSpeed();

    SpeechServerConnectionMode getMode();
}
