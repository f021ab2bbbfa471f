package us.brinonex.elsa.screens.game.helper.server.handler;

import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import top.oply.opuslib.OpusTool;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.speech.api.model.post.StreamDetailsBody;
import us.brinonex.elsa.api.speech.server.model.post.websocket.LastPacketInfo;
import us.brinonex.elsa.api.speech.server.model.post.websocket.StartStreamBody;
import us.brinonex.elsa.api.speech.server.model.post.websocket.StartStreamData;
import us.brinonex.elsa.api.speech.server.model.receiver.Websocket.PacketAckMessage;
import us.brinonex.elsa.api.speech.server.model.receiver.Websocket.SpeechResult;
import us.brinonex.elsa.api.speech.server.model.receiver.Websocket.StartStreamASRResult;
import us.brinonex.elsa.api.speech.server.model.receiver.Websocket.StartStreamResult;
import us.brinonex.elsa.api.speech.server.model.receiver.Websocket.WebSocketMessage;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.config.ServerConnectionConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import net.sourceforge.javaflacencoder.FLAC_FileEncoder;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Streams audio packets over one OkHttp WebSocket and turns server messages into screen callbacks.
 * Per-stream state lives in fields reset by fetchStreamId, and disconnect clears streamDetails and
 * streamKey, so messages arriving afterwards are dropped.
 */
public class SpeechServerHandlerWebSocket implements SpeechServerHandler {
    private String streamKey = "";
    private int roundId = 0;
    private final Map<String, Boolean> streamStartedMap = new HashMap<>();
    private final Map<String, StreamInitInfo> streamInfoMap = new HashMap<>();
    private final GameScreenHelper screenHelper;
    private final UIHelper uiHelper;
    private WebSocket webSocket;
    private final boolean opusEncodingEnabled;
    private final Map<Integer, File> packetFileMap = Collections.synchronizedMap(new HashMap<Integer, File>());
    private final Map<Integer, Long> packetSentTimeMap = Collections.synchronizedMap(new HashMap<Integer, Long>());
    private boolean lastPacketSent = false;
    private final List<Float> uploadSpeeds = new ArrayList<>();
    private Handler mainHandler;
    private boolean startSent = false;
    private final JsonObject streamParams;
    private String encoderDirectory;
    private String asrSentence;
    private StreamDetailsBody streamDetails;

    public SpeechServerHandlerWebSocket(GameScreenHelper screenHelper, GameSummaryTracker gameSummaryTracker,
                                        UIHelper uiHelper) {
        this.screenHelper = screenHelper;
        this.uiHelper = uiHelper;

        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // A missing remote config counts as disabled, so packets fall back to FLAC encoding.
        opusEncodingEnabled = remoteConfig != null && remoteConfig.getBoolean("flag_opus_encoding");

        // Created on the constructing thread's looper, so reconnect runnables run there.
        mainHandler = new Handler();

        streamParams = loadStreamParams();

        // Connecting up front lets fetchStreamId send start_stream right away instead of waiting
        // for wsConnect.
        connect();
    }

    @Override
    public void onStop(boolean reconnect) {
        // With reconnect false the socket stays open; only onActivityStop or a reconnect closes
        // it.
        if (!reconnect) {
            return;
        }
        reconnectAfterDelay(200);
    }

    @Override
    public void fetchStreamId(final String processId, int roundId, StreamDetailsBody streamDetails, final boolean fromPause) {
        this.streamDetails = streamDetails;
        this.streamKey = processId;
        this.roundId = roundId;
        this.encoderDirectory = FileUtils.getDirectoryFile(AppDirectoryPath.FLAC_ENCODER_DIRECTORY, true).getAbsolutePath();
        // Timing, speed and started state always reset, while packet files and stream ids survive
        // a resume from pause so earlier packets can still be re-sent or looked up.
        packetSentTimeMap.clear();
        uploadSpeeds.clear();
        streamStartedMap.clear();
        lastPacketSent = false;

        if (!fromPause) {
            packetFileMap.clear();
            streamInfoMap.clear();
        }

        //Reconnect webSocket if needed
        if (webSocket == null) {
            connect();
        } else {
            StartStreamBody body = new StartStreamBody("ELSA:start_stream", new StartStreamData(streamDetails.getStreamType(), streamDetails.getStreamInfo(), 16000, streamParams));
            // On resume the earlier sentence seeds asrSentence, so a decoding result can still
            // carry text if no new ASR message arrives.
            asrSentence = fromPause ? streamDetails.getStreamInfo().getSentence() : "";
            webSocket.send(GsonFactory.get().toJson(body));
            // Marked started before the server confirms, so packets go out before a stream id
            // exists.
            streamStartedMap.put(processId, true);
            // Stops the wsConnect handler from sending a second start_stream on this connection.
            startSent = true;
        }
    }

    @Override
    public void forwardPacket(final String processId, final int index, final File encodedFile, final boolean lastPacket) {
        // Stored even when offline so the ack handler and the late-start re-send can find the
        // file.
        packetFileMap.put(index, encodedFile);
        if (webSocket != null) {
            // The last_packet marker is sent once per stream and goes before the final audio
            // frame.
            if (lastPacket && !lastPacketSent && isStreamStarted(processId)) {
                lastPacketSent = true;
                webSocket.send(GsonFactory.get().toJson(new LastPacketInfo("ELSA:last_packet")));
            }
            sendPacket(processId, index, encodedFile);
        }
    }

    @Override
    public boolean isStreamInProgress() {
        // Always false here; progress is tracked by the screen helper instead.
        return false;
    }

    @Override
    public boolean isStreamStarted(String processId) {
        // Missing ids count as not started.
        return streamStartedMap.containsKey(processId) && streamStartedMap.get(processId);
    }

    @Override
    public String getStreamId(String path) {
        return streamInfoMap.get(path) != null ? streamInfoMap.get(path).getStreamId() : null;
    }

    @Override
    public StreamInitInfo getStreamInfo(String path) {
        return streamInfoMap.get(path) != null ? streamInfoMap.get(path) : null;
    }

    @Override
    public String getPacketType() {
        // Type comes from the first file path containing a known extension; map order is
        // unspecified, so mixed types give either answer. Empty returns "".
        if (!packetFileMap.isEmpty()) {
            for (Map.Entry<Integer, File> packet : packetFileMap.entrySet()) {
                if (packet.getValue().getAbsolutePath().contains("opus")) {
                    return "opus";
                } else if (packet.getValue().getAbsolutePath().contains("flac")) {
                    return "flac";
                } else if (packet.getValue().getAbsolutePath().contains("wav")) {
                    return "wav";
                }
            }
        }
        return "";
    }

    @Override
    public void onActivityResume() {
        if (webSocket == null) {
            connect();
        }
    }

    @Override
    public void onActivityStop() {
        disconnect();
    }

    @Override
    public void forwardDummyPacket(String processId, int index) {
    }

    private void connect() {
        // Default URL is per environment; a non-empty saved staging URL overrides it only when URL
        // editing is enabled.
        String URL = AppConfig.APP_ENV_MODE.getWebSocketUrl();
        if (ServerConnectionConfig.isURLEditEnabled) {
            Preference pref = GlobalContext.get(GlobalContext.PREFS);
            if (pref != null) {
                String stagURL = pref.getStagUrl("stag.socket.url");
                URL = StringUtils.isNullOrEmpty(stagURL) ? URL : stagURL;
            }
        }

        Request request = new Request.Builder().url(URL).build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // Token header is read per request, so a refreshed session is used on the next
                // connect.
                builder.addHeader("Connection", "close");

                Preference pref = GlobalContext.get(GlobalContext.PREFS);
                if (pref != null) {
                    UserSessionInfo userSession = pref.getUserSessionInfo();
                    if (userSession != null && !StringUtils.isNullOrEmpty(userSession.getSessionToken())) {
                        builder.addHeader("x-session-token", userSession.getSessionToken());
                    }
                }
                return chain.proceed(builder.build());
            }
        });
        // One-minute read and write limits; a stalled socket ends in onFailure.
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);

        OkHttpClient client = builder.build();
        webSocket = client.newWebSocket(request, new WebSocketEventListener());
        // Shutting the executor lets its threads end once this socket finishes, since each connect
        // builds a new client.
        client.dispatcher().executorService().shutdown();
        // A new connection has not sent start_stream yet.
        startSent = false;
    }

    private JsonObject loadStreamParams() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // Invalid or empty config JSON becomes an empty object, so the start body always carries
        // params.
        String params = remoteConfig != null ? remoteConfig.getString("speechserver_params") : "{}";
        params = StringUtils.isNullOrEmpty(params) ? "{}" : params;
        //Validate json
        try {
            return new Gson().fromJson(params, JsonObject.class);
        } catch (JsonSyntaxException ex) {
            return new Gson().fromJson("{}", JsonObject.class);
        }
    }

    private void sendPacket(final String processId, final int index, File encodedFile) {
        // Packets are dropped, not queued, before the stream starts or after the round ends; the
        // file stays in packetFileMap.
        if (webSocket == null || encodedFile == null || !isStreamStarted(processId) || screenHelper.isStreamFinished(roundId)) {
            return;
        }

        // Output names use the packet index, e.g. index 3 gives 3.opus and 3.flac, so a repeated
        // index overwrites earlier output.
        File opusFile = FileUtils.createNewFile(encoderDirectory, index + ".opus");
        File flacFile = FileUtils.createNewFile(encoderDirectory, index + ".flac");

        //Opus encoding, enabled by remote config flag
        boolean opusReady = false;
        if (opusEncodingEnabled) {
            if (encodedFile.getAbsolutePath().contains(".opus")) {
                opusFile = encodedFile;
                opusReady = true;
            } else if (FileUtils.isWAVFile(encodedFile)) {
                try {
                    OpusTool opusTool = new OpusTool();
                    opusTool.encode(encodedFile.getAbsolutePath(), opusFile.getAbsolutePath(), null);
                    // A length of 0 or 1 byte is treated as a failed encode.
                    opusReady = opusFile.length() > 1;
                } catch (UnsatisfiedLinkError ex) {
                    ex.getLocalizedMessage();
                } catch (RuntimeException ex) {
                    ex.getLocalizedMessage();
                }
                // The map entry is replaced so ack speed uses the size of the bytes actually sent.
                if (opusReady) {//Replace WAV file with newly encoded opus.
                    packetFileMap.put(index, opusFile);
                }
            }
        }

        boolean success = false;
        // Already-Opus input is never re-encoded to FLAC; any other input not turned into Opus
        // goes to FLAC.
        if (!opusReady && !encodedFile.getAbsolutePath().contains(".opus")) {
            //Encode to flac
            success = new FLAC_FileEncoder().encode(encodedFile, flacFile) == FLAC_FileEncoder.Status.FULL_ENCODE;
            if (success) {
                packetFileMap.put(index, flacFile);
            }
        }

        // If both encodings fail, the original file is sent unchanged.
        File packetToBeSent = encodedFile;
        if (opusReady) {
            packetToBeSent = opusFile;
        } else if (success) {
            packetToBeSent = flacFile;
        }

        try {
            byte[] array = org.apache.commons.io.FileUtils.readFileToByteArray(packetToBeSent);
            if (webSocket != null) {
                webSocket.send(ByteString.of(array));
                // Send time is kept per index and paired with the audioACK to measure upload
                // speed.
                packetSentTimeMap.put(index, System.currentTimeMillis());
            }
        } catch (IOException ex) {
        }
    }

    private void reportStreamError(Throwable error) {
        screenHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read before stopRecording, which may change it; the error is shown only if a
                // stream was running.
                boolean streamIsInProcess = screenHelper.isStreamInProgress();
                screenHelper.stopRecording(true, true);
                screenHelper.onStreamFailed(true);
                if (streamIsInProcess) {
                    RetrofitUtils.showRecorderError(screenHelper, uiHelper.getRecordButtonView(), null, error,
                            SpeechServerConnectionMode.WEBSOCKET, streamIsInProcess, getStreamId(streamKey));
                }
            }
        });
    }

    private void reconnectAfterDelay(long delayMills) {
        // Old socket is cancelled first so its callbacks no longer match the current field.
        disconnect();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, delayMills);
    }

    private boolean hasStreamId(String processId) {
        return streamInfoMap.get(processId) != null && !StringUtils.isNullOrEmpty(streamInfoMap.get(processId).getStreamId());
    }

    private void disconnect() {
        if (webSocket != null) {
            // cancel drops queued messages, unlike a graceful close.
            webSocket.cancel();
            webSocket = null;
            streamDetails = null;
            streamKey = "";
        }
    }

    private final class WebSocketEventListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            // The socket is also set here because onClosed or onFailure from an earlier socket may
            // have nulled the field.
            webSocket = socket;
            if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.WEBSCOKET_CONNECTED);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            // Handled on the main thread, in arrival order, where the stream state is also reset
            // and read.
            screenHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleMessage(text);
                }
            });
        }

        private void handleMessage(final String text) {
            // Messages after disconnect or failure are ignored.
            if (webSocket == null) {
                return;
            }
            Gson gson = GsonFactory.get();
            WebSocketMessage message = gson.fromJson(text, WebSocketMessage.class);
            String type = message == null ? "" : message.getType();
            if (StringUtils.isNullOrEmpty(type)) {
                return;
            }

            // Handled before the streamDetails check so reconnect happens even with no active
            // stream.
            if (type.equals("ELSA:server_closing")) {
                //Server is closing, reestablish connection
                reconnectAfterDelay(100);
                return;
            }

            if (streamDetails == null) {
                return;
            }

            //Start stream once again...
            if (type.equals("ELSA:wsConnect")) {
                if (!startSent) {
                    StartStreamBody body = new StartStreamBody("ELSA:start_stream",
                            new StartStreamData(streamDetails.getStreamType(), streamDetails.getStreamInfo(), 16000, streamParams));
                    if (webSocket != null) {
                        webSocket.send(gson.toJson(body));
                        streamStartedMap.put(streamKey, true);
                    }
                }
            } else if (type.equals("ELSA:start_stream_result")) {
                final StartStreamResult result = gson.fromJson(text, StartStreamResult.class);
                // A missing stream id ends recording and drops the socket, and later packets are
                // not sent.
                if (result == null || result.getData() == null || StringUtils.isNullOrEmpty(result.getData().getStreamId())) {
                    screenHelper.stopRecording(true, true);
                    disconnect();
                    return;
                }

                // Only the first stream id per key is kept; repeated results are ignored.
                if (hasStreamId(streamKey)) {
                    return;
                }
                streamInfoMap.put(streamKey, new StreamInitInfo(result.getData().getStreamId(), "",
                        new StreamServerInfo(result.getData().getServerRegion(), result.getData().getServerHostname())));

                // If the user stopped before the id arrived, packet 0 is re-sent as the last
                // packet to close the stream.
                if (screenHelper.isUserStoppedRecording(roundId)) {
                    //User already stopped and sending packet was skipped
                    if (!packetFileMap.isEmpty()) {
                        forwardPacket(streamKey, 0, packetFileMap.get(0), true);
                    }
                }
            } else if (type.equals("ELSA:asr_result")) {
                StartStreamASRResult result = gson.fromJson(text, StartStreamASRResult.class);
                if (result != null && !result.getData().isEmpty()) {
                    asrSentence = result.getData().get(0);
                }
            } else if (type.equals("ELSA:partial_asr_result")) {
                StartStreamASRResult result = gson.fromJson(text, StartStreamASRResult.class);
                if (result != null && !result.getData().isEmpty()) {
                    asrSentence = result.getData().get(0);
                }
            } else if (hasStreamId(streamKey)) {
                switch (type) {
                    case "ELSA:ready":
                        break;
                    case "ELSA:decoding_result":
                        if (screenHelper.isStreamFinished(roundId)) {
                            return;
                        }
                        SpeechResult speechResult = gson.fromJson(text, SpeechResult.class);
                        if (speechResult != null && speechResult.getRecorderResult() != null && !StringUtils.isNullOrEmpty(asrSentence)) {
                            speechResult.getRecorderResult().setAsrResultSentence(asrSentence);

                            // A processed index of 0 becomes -1 only when ASR text is present.
                            if (speechResult.getRecorderResult().getLastPacketIndexProcessed() == 0) {
                                speechResult.getRecorderResult().setLastPacketIndexProcessed(-1);
                            }
                        }
                        screenHelper.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result that fails to parse stops recording without a result.
                                if (speechResult == null || speechResult.getRecorderResult() == null) {
                                    screenHelper.stopRecording(true, true);
                                } else {
                                    if (screenHelper.isStreamFinished(roundId)) {
                                        return;
                                    }
                                    screenHelper.stopRecording(true, false);
                                    screenHelper.pauseAndCheckStreamResults(speechResult.getRecorderResult(), roundId);
                                }
                            }
                        });
                        break;
                    case "ELSA:error":
                        screenHelper.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                screenHelper.onStreamFailed(false);
                            }
                        });
                        break;
                    case "ELSA:audioACK":
                        if (screenHelper.isStreamFinished(roundId)) {
                            return;
                        }
                        PacketAckMessage ackMessage = gson.fromJson(text, PacketAckMessage.class);
                        if (ackMessage != null && ackMessage.getData() != null) {
                            int index = ackMessage.getData().getIndex();
                            // -1 marks an index with no send time or file; such acks add no
                            // sample.
                            long startTime = packetSentTimeMap.containsKey(index) ? packetSentTimeMap.get(index) : -1;
                            // length() is in bytes, so the figure is KB/s despite the names: 8000
                            // bytes acked after 500 ms gives 8 / 0.5 = 16.
                            double fileSizeBits = packetFileMap.containsKey(index) ? packetFileMap.get(index).length() : -1;

                            if (startTime != -1 && fileSizeBits != -1) {
                                long endTime = System.currentTimeMillis();
                                long timeTaken = endTime - startTime;
                                double fileSizeKBits = (fileSizeBits / 1000);
                                double timeTakenSecs = (double) timeTaken / 1000;

                                float uploadSpeed = (float) (fileSizeKBits / timeTakenSecs);
                                // A zero-millisecond round trip gives infinity and is skipped.
                                if (!Double.isInfinite(uploadSpeed) && !Double.isNaN(uploadSpeed)) {
                                    uploadSpeeds.add(uploadSpeed);
                                }
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            SpeechServerHandlerWebSocket.this.webSocket = null;
            if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.WEBSCOCKET_DISCONNECTED);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable error, Response response) {
            String errorMsg = StringUtils.isNullOrEmpty(error.getMessage()) ? "" : error.getMessage();
            // Only the field is cleared; no reconnect is scheduled here, so a later fetchStreamId
            // or onActivityResume reconnects.
            if (SpeechServerHandlerWebSocket.this.webSocket != null) {
                SpeechServerHandlerWebSocket.this.webSocket = null;
            }
            // Failures whose message contains "closed" are not shown to the user.
            if (!errorMsg.contains("closed")) {
                reportStreamError(error);
            }
            if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.WEBSCOCKET_DISCONNECTED);
            }
        }
    }

    @Override
    public int getAverageUploadSpeed() {
        if (uploadSpeeds.isEmpty()) {
            // -1 means no ack was measured this stream.
            return -1;
        }

        float total = 0;
        for (Float speed : uploadSpeeds) {
            total += speed;
        }

        // Plain mean of per-packet speeds, truncated: 10 and 15 give 12.
        return (int) (total / (float) uploadSpeeds.size());
    }

    @Override
    public SpeechServerConnectionMode getMode() {
        return SpeechServerConnectionMode.WEBSOCKET;
    }
}
