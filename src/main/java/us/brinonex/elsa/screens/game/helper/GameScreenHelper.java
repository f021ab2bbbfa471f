package us.brinonex.elsa.screens.game.helper;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.CommonServerConfig;
import us.brinonex.elsa.api.speech.server.model.post.AppResponse;
import us.brinonex.elsa.speech.api.model.post.StreamDetailsBody;
import us.brinonex.elsa.speech.api.model.post.StreamInfoBody;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.GeneralDialogPopup;
import us.brinonex.elsa.screens.dialogs.WordFeedbackDialog;
import us.brinonex.elsa.screens.game.PopUpHandler;
import us.brinonex.elsa.screens.game.base.AssessmentGameInterface;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.base.KaraokeGameInterface;
import us.brinonex.elsa.screens.game.curriculum.helper.AdvancedWordFeedbackHelper;
import us.brinonex.elsa.screens.game.curriculum.model.WordFeedbackModel;
import us.brinonex.elsa.screens.game.helper.server.handler.SpeechServerConnectionMode;
import us.brinonex.elsa.screens.game.helper.server.handler.SpeechServerHandler;
import us.brinonex.elsa.screens.game.helper.server.handler.SpeechServerHandlerWebSocket;
import us.brinonex.elsa.screens.game.helper.server.handler.StreamInitInfo;
import us.brinonex.elsa.screens.game.intonation.IntonationGameInterface;
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler;
import us.brinonex.elsa.screens.onboarding.v2.ElsaGameIntroFragment;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.sound.SoundRecorder;
import us.brinonex.elsa.user.AccountHelper;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * GamesScreen Helper Class
 */

@SuppressLint("UseSparseArrays")
public class GameScreenHelper {
    private final ScreenBase screen;
    private final GameInterface gameInterface;
    private final GameSummaryTracker summaryTracker;
    private final SoundPlayer soundPlayer;
    private final RecorderHelper recorderHelper;
    private final UIHelper uiHelper;
    private String currentSentence;
    private Map<String, String> wordFeedbackInfo = new HashMap<>();
    private CustomProgressDialog progressDialog;
    private boolean streamFinished = false;
    private CountDownTimer countDownTimer;
    private final Game game;
    private final boolean karaokeMode;
    private final Map<Integer, Boolean> userStoppedRecordings = new HashMap<>();
    private Map<Integer, SpeechServerHandler> streamHandlers = new HashMap<>();
    private List<SpeechServerHandler> karaokeHandlers;
    private SpeechServerHandler speechHandler;
    private FirebaseRemoteConfig remoteConfig;
    private boolean timeoutToYellow = false;

    public static final String OK = "OK";
    public static final String ERROR = "Error";
    public static final String INSUFFICIENT_PERMISSION = "Insufficient Permissions";

    private AnalyticsTracker analyticsTracker;

    public GameScreenHelper(GameInterface gameInterface, GameSummaryTracker summaryTracker, SoundPlayer soundPlayer, RecorderHelper recorderHelper, UIHelper uiHelper) {
        this.screen = (ScreenBase) gameInterface.getActivity();
        this.gameInterface = gameInterface;
        this.summaryTracker = summaryTracker;
        this.soundPlayer = soundPlayer;
        this.recorderHelper = recorderHelper;
        this.uiHelper = uiHelper;
        this.game = gameInterface.currentGame();
        // Karaoke mode decides whether a pool of handlers or one handler is built; only one of the
        // two fields is ever set.
        this.karaokeMode = (game.getGameType() == GameType.KARAOKE);
        if (karaokeMode) {
            karaokeHandlers = new ArrayList<>();
            // Create 4 WebSocket handlers for Karaoke mode.
            for (int i = 0; i < 4; i++) {
                // The four handlers cap how many karaoke streams can run at once.
                karaokeHandlers.add(new SpeechServerHandlerWebSocket(this, summaryTracker, uiHelper));
            }
        } else {
            speechHandler = new SpeechServerHandlerWebSocket(this, summaryTracker, uiHelper);
        }

        remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        if (remoteConfig != null && !karaokeMode) {
            // The timeout-to-yellow flag is read only outside karaoke, and stays false without
            // remote config.
            this.timeoutToYellow = remoteConfig.getBoolean("flag_timeout_to_yellow");
        }
    }

    public void onActivityStop() {
        // Recording is stopped before the handlers are told, so no packet is forwarded to a
        // handler that is pausing.
        stopRecording(false);

        if (speechHandler != null) {
            speechHandler.onActivityStop();
        }
        if (!ListUtils.isNullOrEmpty(karaokeHandlers)) {
            for (SpeechServerHandler handler : karaokeHandlers) {
                handler.onActivityStop();
            }
        }
    }

    // The lesson screens' other names for onActivityStop and onActivityResume
    public void onScreenStopped() {
        onActivityStop();
    }

    public void onStop() {
        onActivityStop();
    }

    public void pause() {
        onActivityStop();
    }

    public void onScreenResumed() {
        onActivityResume();
    }

    public void onResume() {
        onActivityResume();
    }

    public void resume() {
        onActivityResume();
    }

    public void resumeRecorder() {
        onActivityResume();
    }

    public void onActivityResume() {
        if (speechHandler != null) {
            speechHandler.onActivityResume();
        }
        if (!ListUtils.isNullOrEmpty(karaokeHandlers)) {
            for (SpeechServerHandler handler : karaokeHandlers) {
                handler.onActivityResume();
            }
        }
    }

    /**
     * Failures only do something for dictionary voice input; other games ignore this call.
     */
    public void onStreamFailed(boolean isTimeout) {
        if (isDictionaryVoiceInput()) {
            if (isTimeout) {
                // On timeout the checking dialog is closed only if a fetch was still pending and
                // the screen is alive, and the game is told right away.
                if (!screen.isActivityClosed() && fetchingStreamId && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                fetchingStreamId = false;
                gameInterface.onStreamFailed(true);
                return;
            }

            stopRecording(true);
            uiHelper.setRecordButtonDisabled();

            if (!fetchingStreamId && !uiHelper.isDotProgressShowing()) {
                soundPlayer.playSound(R.raw.mic_stop_sound,
                        SoundPlayer.SoundType.SYSTEM_SOUND);
                uiHelper.showDotProgress();
            }

            // After the 700 ms delay, nothing is reported if the screen has been stopped or paused
            // meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gameInterface.isScreenStopped() ||
                            uiHelper.isScreenInPausedMode()) {
                        return;
                    }

                    uiHelper.hideDotProgress();
                    stopRecording(true);

                    if (!screen.isActivityClosed() && fetchingStreamId && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    fetchingStreamId = false;
                    gameInterface.onStreamFailed(false);
                }
            }, 700);
        }
    }

    public boolean isScreenStopped() {
        return gameInterface.isScreenStopped();
    }

    public void showSpeakNowPopup() {
        if (karaokeMode) {
            return;
        }

        PopUpHandler popUpHandler = new PopUpHandler(screen);
        popUpHandler.speakNowPopup(uiHelper.getRecordButtonView(), speakNowLayoutId());
    }

    /**
     * The lesson screens' name for getStreamIdAndStartRecording.
     */
    public void startRecording(final String sentence) {
        getStreamIdAndStartRecording(sentence);
    }

    public void getStreamIdAndStartRecording(final String sentence) {
        getStreamIdAndStartRecording(sentence, (ElsaGameIntroFragment.PermissionListener) null);
    }

    public void getStreamIdAndStartRecording() {
        getStreamIdAndStartRecording("");
    }

    public void getStreamIdAndStartRecording(final String sentence, final ElsaGameIntroFragment.PermissionListener permissionListener) {
        getStreamIdAndStartRecording(sentence, gameInterface.currentExerciseIndex(), permissionListener);
    }

    public void getStreamIdAndStartRecording(final String sentence, final int exerciseIndex) {
        getStreamIdAndStartRecording(sentence, exerciseIndex, null);
    }

    @SuppressLint("UsableSpace")
    public void getStreamIdAndStartRecording(final String sentence, final int exerciseIndex, final ElsaGameIntroFragment.PermissionListener permissionListener) {
        this.currentSentence = sentence;

        if (!screen.isRecordingPermissionsGranted()) {
            screen.showAllRecordingPermissions(new ScreenBase.PermissionsListener() {
                @Override
                public void onPermissionsGranted() {
                    if (!screen.isActivityClosed()) {
                        if (permissionListener != null) {
                            permissionListener.onRecordingPermissionGranted();
                        }

                        getStreamIdAndStartRecording(sentence);
                        summaryTracker.trackPermissionsRequestedEvent(OK, null, screen.isMicrophonePermissionGranted());
                    }
                }

                @Override
                public void onPermissionsRejected() {
                    if (!screen.isActivityClosed()) {
                        if (permissionListener != null) {
                            permissionListener.onRecordingPermissionDenied();
                        }

                        AlertUtils.showToast(screen.getResources().getString(R.string.no_permission_to_start_recording));
                        trackMicStartFailedEvent(ERROR, null, screen.isMicrophonePermissionGranted(),
                                INSUFFICIENT_PERMISSION, null);
                        summaryTracker.trackPermissionsRequestedEvent(ERROR, null, screen.isMicrophonePermissionGranted());
                    }
                }
            });
        } else if (!FileUtils.isMinStorageSpaceAvailable()) {
            // Usable bytes are turned into whole MB: 15728640 bytes gives 15.
            int availableSpaceMb = (int) (AppDirectoryPath.APP_BASE_DIR.getUsableSpace() / (1024L * 1024L));
            String message =
                    String.format(String.valueOf(screen.getResources().getString(R.string.storage_error)), availableSpaceMb) + " " +
                            screen.getResources().getString(R.string.insufficient_storage_description);

            GeneralDialogPopup.showErrorDialog(screen, uiHelper.getRecordButtonView(),
                    screen.getResources().getString(R.string.insufficient_storage_title),
                    message);

            trackMicStartFailedEvent(ERROR, null, null, "Insufficient Storage Space", availableSpaceMb);
        } else {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(true);

            // Karaoke skips the in-progress check because several exercises stream at once.
            // Outside karaoke, a second tap while a stream is live does nothing.
            if (networkAvailable && (karaokeMode || !isStreamInProgress())) {
                fetchStream(sentence, exerciseIndex);

                if (!karaokeMode) {
                    startCountDownTimer();
                }

                prepareRecording(sentence, exerciseIndex);
            } else {
                // A busy stream is not tracked as a failure; only a missing network is.
                if (!networkAvailable) {
                    trackMicStartFailedEvent(ERROR, null, null, "No Network", null);
                }
            }
        }
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void onUserStoppedRecording(final String sentence) {
        int exerciseIndex = gameInterface.currentExerciseIndex();
        // If no stream was requested for this exercise, a stop from the user is ignored.
        if (userStoppedRecordings.containsKey(exerciseIndex) && !userStoppedRecordings.get(exerciseIndex)) {
            userStoppedRecordings.put(exerciseIndex, true);
        }
    }

    /**
     * The user's stop of the sentence's recording.
     */
    public void stopRecording(final String sentence) {
        onUserStoppedRecording(sentence);
    }

    public void onUserStoppedRecordingKaraokeMode(final int exerciseIndex, boolean userStopped) {
        if (userStopped) {
            userStoppedRecordings.put(exerciseIndex, true);
            stopRecording(false);
        } else {
            // An automatic stop only marks exercises that have a stream. The recorder is disabled
            // 500 ms later so the last packets can still be delivered.
            if (userStoppedRecordings.containsKey(exerciseIndex)) {
                userStoppedRecordings.put(exerciseIndex, true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recorderHelper.setRecorderDisabled();
                    }
                }, 500);
            }
        }
    }

    public void pauseAndCheckStreamResults(final SpeechRecorderResult result, final int exerciseIndex) {
        uiHelper.setRecordButtonDisabled();

        // The stop chime and dots play once. They are skipped if they are already showing (for
        // example, started in onWavPacketAvailable) or if a re-fetch shows its own dialog.
        if (!fetchingStreamId && !uiHelper.isDotProgressShowing() && !karaokeMode) {
            soundPlayer.playSound(R.raw.mic_stop_sound,
                    SoundPlayer.SoundType.SYSTEM_SOUND);
            uiHelper.showDotProgress();
        }

        // The practice voice is not saved during a re-fetch, because the dialog path covers that
        // case.
        if (!karaokeMode && !fetchingStreamId) {
            recorderHelper.saveUserPracticeVoice(result);
        }

        // After 700 ms the result is dropped if the screen was stopped or paused, and the game
        // then never receives it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gameInterface.isScreenStopped() ||
                        uiHelper.isScreenInPausedMode()) {
                    return;
                }

                uiHelper.hideDotProgress();
                if (!karaokeMode) {
                    stopRecording(false);
                }

                if (!karaokeMode && (game.getGameType() != GameType.PRONUNCIATION)) {
                    FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
                    // The no-speech warning stays on when remote config is not available.
                    boolean warningOn = (remoteConfig == null) || (remoteConfig.getBoolean("flag_warn_no_speech"));

                    if (!isDictionaryVoiceInput() && warningOn && (!result.isSentenceDecoded() ||
                            !result.isHasSpeech())) {
                        String errorMessage = screen.getResources().getString(!result.isSentenceDecoded() ?
                                R.string.sentence_not_decoded_error : R.string.elsa_didnt_hear);
                        AlertUtils.showShortToast(errorMessage);
                    }
                }

                if (karaokeMode) {
                    if (streamHandlers.containsKey(exerciseIndex)) {
                        ((KaraokeGameInterface) gameInterface).onStreamFinished(exerciseIndex, result);
                        // Putting null keeps the key but frees the karaoke handler for
                        // findFreeKaraokeHandler. A second result for the same exercise is still
                        // delivered, because containsKey stays true.
                        streamHandlers.put(exerciseIndex, null);
                    }
                } else {
                    // The fetching flag is cleared only together with closing the dialog that
                    // fetchStreamId opened.
                    if (fetchingStreamId && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                        fetchingStreamId = false;
                    }

                    gameInterface.onStreamFinished(result);
                }

                summaryTracker.setPacketType(currentPacketType());
            }
        }, 700);
    }

    public void showWordFeedbackDialog(int wordIndex, SpeechRecorderResult result, GameScoreCalculator scoreCalculator, String sentence) {
        if (scoreCalculator == null || result == null || StringUtils.isNullOrEmpty(sentence)) {
            return;
        }

        showWordFeedbackDialog(wordIndex, result.getWordFeedbackResults(), scoreCalculator.getFullPhonemesWithResult(), scoreCalculator.isShowErrorNotice(), sentence, true);
    }

    /**
     * Plays the tapped word's part of the recording, from the word's start to its end time in the
     * speech result. The word clip is played straight from the recording, so nothing is written to
     * the word audio directory.
     */
    public void playWord(int wordIndex, SpeechRecorderResult result, GameScoreCalculator scoreCalculator, String sentence,
                         String recordingPath, String wordAudioDirectory, SoundPlayer.SoundPlayerCallback listener) {
        File recording = StringUtils.isNullOrEmpty(recordingPath) ? null : new File(recordingPath);
        if (scoreCalculator == null || result == null || ListUtils.isNullOrEmpty(result.getWordFeedbackResults())
                || StringUtils.isNullOrEmpty(sentence) || recording == null || !recording.exists()) {
            return;
        }
        int[] startEndIndexes = StringUtils.getWordIndexesFromOffset(sentence, wordIndex);
        WordFeedbackResult word = AdvancedWordFeedbackHelper.getWordFromIndexes(startEndIndexes[0],
                startEndIndexes[1], result.getWordFeedbackResults());
        if (word == null || !word.isDecoded()) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        soundPlayer.playSound((int) (word.getStartTime() * 1000.0), (int) (word.getEndTime() * 1000.0), recording);
    }

    /**
     * A tap on the exercise text: the tapped word is played from the recording and its feedback is
     * shown.
     */
    public void onTextTapped(int wordIndex, SpeechRecorderResult result, GameScoreCalculator scoreCalculator, String sentence,
                             String recordingPath, String wordAudioDirectory, SoundPlayer.SoundPlayerCallback listener) {
        playWord(wordIndex, result, scoreCalculator, sentence, recordingPath, wordAudioDirectory, listener);
        showWordFeedbackDialog(wordIndex, result, scoreCalculator, sentence);
    }

    public void showWordFeedbackDialog(int wordIndex, List<WordFeedbackResult> wordFeedbackResultList,
                                       List<Phoneme> fullPhonemes, boolean isShowErrorNotice, String sentence, boolean isSoundGameV3) {
        if (ListUtils.isNullOrEmpty(fullPhonemes) || ListUtils.isNullOrEmpty(wordFeedbackResultList) || StringUtils.isNullOrEmpty(sentence)) {
            return;
        }

        // The word is looked up by its character offsets in the sentence, not by its word index.
        int[] startEndIndexes = StringUtils.getWordIndexesFromOffset(sentence, wordIndex);
        WordFeedbackResult wordFeedbackResult = AdvancedWordFeedbackHelper.getWordFromIndexes(startEndIndexes[0],
                startEndIndexes[1], wordFeedbackResultList);

        if (wordFeedbackResult == null) {
            return;
        }

        List<Phoneme> phonemesInAWord = PhonemesHandler.getPhonemesInAWord(fullPhonemes, wordFeedbackResult.getStartIndex(),
                wordFeedbackResult.getEndIndex());
        // The end index is inclusive, hence the +1. Offsets 4..8 give five characters.
        String wordString = sentence.substring(wordFeedbackResult.getStartIndex(), wordFeedbackResult.getEndIndex() + 1);
        // Feedback is shown only for decoded words and when no error notice is shown; otherwise
        // nothing happens.
        if (wordFeedbackResult.isDecoded() && !isShowErrorNotice) {
            WordFeedbackModel wordFeedbackModel = new WordFeedbackModel(wordString, wordFeedbackResult, phonemesInAWord);
            new WordFeedbackDialog(screen, wordFeedbackModel, soundPlayer, wordFeedbackInfo, isSoundGameV3).show();

            if (isOnboardingModule() && OnBoardingHandler.isOnBoardingV4()) {
                if (analyticsTracker != null) {
                    analyticsTracker.recordOnBoardingEvent(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, "advancedfeedback");
                }
            }

            summaryTracker.onFeedbackPopupShown();
        }
    }

    /**
     * @param updateButtonVisibility - Update button visibility.
     */
    public void stopRecording(boolean updateButtonVisibility) {
        stopRecording(updateButtonVisibility, false, "");
    }

    // The lesson screens' names for stopRecording(updateButtonVisibility)
    public void cancel(boolean updateButtonVisibility) {
        stopRecording(updateButtonVisibility);
    }

    public void cancelRecording(boolean updateButtonVisibility) {
        stopRecording(updateButtonVisibility);
    }

    /**
     * Pausing stops the recording and refreshes the buttons.
     */
    public void setPaused(boolean paused) {
        stopRecording(paused, true);
    }

    public void stopRecording(boolean updateButtonVisibility, String reason) {
        stopRecording(updateButtonVisibility, false, reason);
    }

    public void stopRecording(boolean updateButtonVisibility, boolean isFailed, String reason) {
        // Marking the stream finished makes prepareRecording skip beginRecording outside karaoke
        // until requestStream clears it.
        streamFinished = true;
        resetRecording();

        if (speechHandler != null) {
            speechHandler.onStop(isFailed);
        }

        cancelCountDownTimer();
        recorderHelper.setRecorderDisabled();

        if (updateButtonVisibility) {
            gameInterface.updateButtonVisibility();
        }
    }

    /**
     * Does nothing unless stopping is true, and never stops a karaoke stream.
     */
    public void stopRecording(boolean stopping, final boolean updateButtonVisibility) {
        if (!stopping) {
            return;
        }

        if (!karaokeMode) {
            stopRecording(updateButtonVisibility, false, "");
        }
    }

    public ScreenBase getActivity() {
        return screen;
    }

    public int getAverageUploadSpeed() {
        // -1 means there is no handler; getSlowInternetMessage treats it as unknown speed.
        if (currentHandler() == null) {
            return -1;
        }

        return currentHandler().getAverageUploadSpeed();
    }

    public Game getCurrentGame() {
        return game;
    }

    public String getCurrentSentence() {
        return currentSentence;
    }

    public String getCurrentExerciseIndex() {
        return String.valueOf(gameInterface.currentExerciseIndex());
    }

    public String getStreamId(String sentence) {
        if (currentHandler() != null) {
            return currentHandler().getStreamId(sentence);
        }

        return "";
    }

    public boolean isRecorderChecking() {
        return recorderHelper.isRecorderChecking();
    }

    /**
     * The lesson screens' name for getStreamId.
     */
    public String getRecordingId(String sentence) {
        return getStreamId(sentence);
    }

    /**
     * The lesson screens' name for getStreamInitInfo.
     */
    public StreamInitInfo getRecordingInfo(String sentence) {
        return getStreamInitInfo(sentence);
    }

    public StreamInitInfo getStreamInitInfo(String sentence) {
        if (currentHandler() != null) {
            return currentHandler().getStreamInfo(sentence);
        }

        return null;
    }

    public boolean isStreamStarted(String sentence) {
        return currentHandler() != null && currentHandler().isStreamStarted(sentence);
    }

    public boolean isStreamFinished(int index) {
        if (karaokeMode) {
            // In karaoke, streams count as finished only once the screen stops, whatever the
            // index.
            return gameInterface.isScreenStopped();
        } else {
            return streamFinished;
        }
    }

    private void prepareRecording(final String sentence, final int exerciseIndex) {
        uiHelper.setRecordButtonActive(true);
        uiHelper.pulsateRecordButton(-1);

        // The button is activated before these checks, so a stopped screen, an offline network or
        // a finished stream leaves the button active but not recording.
        if (gameInterface.isScreenStopped() ||
                !NetworkUtils.isNetworkAvailable(false) ||
                isStreamFinished(exerciseIndex)) {
            return;
        }

        beginRecording(sentence, exerciseIndex);
    }

    private void fetchStream(String sentence, int index) {
        requestStream(sentence, index, null);
    }

    private void beginRecording(final String sentence, final int exerciseIndex) {
        if (karaokeMode) {
            recorderHelper.setRecorderReady();
            startRecording(sentence, exerciseIndex);
            gameInterface.updateButtonVisibility();
        } else {
            recorderHelper.setRecorderReady();
            startRecording(sentence, exerciseIndex);
            gameInterface.updateButtonVisibility();
        }
    }

    private void startRecording(final String sentence, final int exerciseIndex) {
        // Without setRecorderReady first, this returns silently and nothing is tracked or
        // recorded.
        if (!recorderHelper.isRecorderReady()) {
            return;
        }

        if (summaryTracker != null) {
            summaryTracker.trackMicStartedEvent(sentence);
        }

        recorderHelper.setRecorderStarted();
        recorderHelper.setRecorderListener(new SoundRecorder.EventListener() {
            @Override
            public void onSoundRecordingSampleAvailable(double levelDb) {
                if (gameInterface.isScreenStopped()) {
                    return;
                }

                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scale the sample level down by 128.
                        double normalizedLevel = levelDb / 128.0;
                        if (uiHelper.isSoundGameV3()) {
                            uiHelper.pulsateRecordButton((float) normalizedLevel);
                        } else {
                            // Below V3, quiet levels are boosted: under 1 by ×5 (0.5 → 2.5), 1..2
                            // by ×3 (1.5 → 4.5), and 2 or more is left as is. The result is capped
                            // at 27 and then divided by 27, so 2.5 pulses at about 0.093 and
                            // anything from 27 up pulses at 1.0.
                            if (normalizedLevel < 1) {
                                normalizedLevel *= 5;
                            } else if (normalizedLevel < 2) {
                                normalizedLevel *= 3;
                            }

                            if (normalizedLevel > 27) {
                                normalizedLevel = 27;
                            }

                            uiHelper.pulsateRecordButton((float) (normalizedLevel / 27));
                        }
                    }
                });
            }

            @Override
            public void onWavPacketAvailable(int packetIndex, String wavFileUri, int exerciseIndex) {
                if (gameInterface.isScreenStopped()) {
                    return;
                }
                boolean userStopped = isUserStoppedRecording(exerciseIndex);
                File wavPacketFile = new File(wavFileUri);

                if (wavPacketFile.exists()) {
                    // Packets go to the handler of their own exercise. A released or missing
                    // handler drops them.
                    SpeechServerHandler handler = streamHandlers.get(exerciseIndex);
                    if (handler != null) {
                        handler.forwardPacket(sentence, packetIndex, wavPacketFile, userStopped);
                    }
                }

                // Outside karaoke, a stop from the user shows the dots and marks the recorder as
                // checking, which the timeout uses to wait longer.
                if (!karaokeMode && userStopped) {
                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!uiHelper.isDotProgressShowing()) {
                                soundPlayer.playSound(R.raw.mic_stop_sound,
                                        SoundPlayer.SoundType.SYSTEM_SOUND);
                                uiHelper.showDotProgress();
                            }
                        }
                    });
                    recorderHelper.setRecorderChecking();
                }
            }

            @Override
            public void onRecorderError(final int errorCode) {
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GeneralDialogPopup.showErrorDialog(screen, uiHelper.getRecordButtonView(),
                                screen.getResources().getString(R.string.recorder_error),
                                getRecorderErrorMessage(errorCode));
                        stopRecording(true);
                    }
                });
            }
        });

        recorderHelper.startRecording(sentence, exerciseIndex, this);
        uiHelper.setRecordButtonActive(true);
        gameInterface.updateButtonVisibility();
    }

    private String getRecorderErrorMessage(int errorCode) {
        // Only codes 101..103 have messages; any other code gives an empty message in the dialog.
        switch (errorCode) {
            case SAMPLING_ERROR:
                return screen.getResources().getString(R.string.sampling_error);

            case MICROPHONE_ERROR:
                return screen.getResources().getString(R.string.microphone_error);

            case UNKNOWN_RECORDER_ERROR:
                return screen.getResources().getString(R.string.unknown_recorder_error);

            default:
                return "";
        }
    }

    private int speakNowLayoutId() {
        if (isDictionaryVoiceInput()) {
            return R.layout.dictionary_speak_now_layout;
        } else if (currentGameType() == GameType.CONVERSATION) {
            return R.layout.convo_v2_speak_now_layout;
        } else {
            return R.layout.speak_now_dialog_layout;
        }
    }

    private String currentPacketType() {
        if (currentHandler() == null) {
            return "";
        }

        return currentHandler().getPacketType();
    }

    private SpeechServerHandler currentHandler() {
        // In karaoke the handler follows the current exercise and is null when that exercise has
        // none or has been released.
        return karaokeMode ? streamHandlers.get(gameInterface.currentExerciseIndex()) : speechHandler;
    }

    // Get default recognized phonemes in sentence
    private List<List<Integer>> getDefaultPhonemeRanges() {
        List<List<Integer>> result = new ArrayList<>();
        if (gameInterface.getDefaultPhonemes() != null) {
            for (Phoneme phoneme : gameInterface.getDefaultPhonemes()) {
                List<Integer> pairs = new ArrayList<>();
                pairs.add(phoneme.getStartIndex());
                pairs.add(phoneme.getEndIndex());
                result.add(pairs);
            }
        }

        return result;
    }

    private List<List<Integer>> getStressMarkerRanges() {
        List<List<Integer>> result = new ArrayList<>();
        if (gameInterface.getDefaultStressMarkers() != null) {
            for (WordStressMarker stressMarker : gameInterface.getDefaultStressMarkers()) {
                List<Integer> pairs = new ArrayList<>();
                pairs.add(stressMarker.getStartIndex());
                pairs.add(stressMarker.getEndIndex());
                result.add(pairs);
            }
        }

        return result;
    }

    private int getStreamTimeoutMs() {
        final float EXPECTED_SPEAKING_STREAM_SECONDS_PER_CHARACTER = 0.25f;

        final int DEFAULT_TIMEOUT_MS = 20000;
        final int MAX_TIMEOUT_MS = 60000;

        // Expected length is 0.25 s per character, in ms. A 100-character sentence gives 25000; a
        // null or empty sentence gives -1, which falls through to the 20000 ms default.
        final int expectedTimeoutMs = (int) (StringUtils.isNullOrEmpty(this.currentSentence) ? -1 : EXPECTED_SPEAKING_STREAM_SECONDS_PER_CHARACTER * this.currentSentence.length() * 1000);

        // For conversation mode, use at least 30 seconds, or at most 1 minute.
        if (expectedTimeoutMs > 0) {
            // Dictionary voice input always uses the 20000 ms default, whatever the sentence
            // length.
            if (isDictionaryVoiceInput()) {
                return DEFAULT_TIMEOUT_MS;
            }

            if (currentGameType() == GameType.CONVERSATION) {
                // Conversation clamps to 30000..60000 ms. A 40-character sentence (10000 expected)
                // gets 30000, and a 300-character one (75000) gets 60000.
                return Math.min(MAX_TIMEOUT_MS, Math.max(30000, expectedTimeoutMs));
            }

            // Other games clamp to 20000..60000 ms. An 80-character sentence (20000) stays at
            // 20000, and a 120-character one gets 30000.
            return Math.min(MAX_TIMEOUT_MS, Math.max(DEFAULT_TIMEOUT_MS, expectedTimeoutMs));
        }

        return DEFAULT_TIMEOUT_MS;
    }

    private GameType currentGameType() {
        // With no game, this counts as pronunciation.
        return game == null ? GameType.PRONUNCIATION : game.getGameType();
    }

    private void requestStream(String sentence, int exerciseIndex, String streamId) {
        // Outside karaoke only the current exercise's stop flag is kept. Karaoke keeps one flag
        // per exercise because several streams overlap.
        if (!karaokeMode) {
            userStoppedRecordings.clear();
        }
        // The flag must exist before recording. onUserStoppedRecording only flips flags that
        // already exist and are false.
        userStoppedRecordings.put(exerciseIndex, false);
        streamFinished = false;

        String gameType = currentGameType().getGameType();
        // Onboarding uses its own stream type for the same game type.
        boolean onboardingModule = isOnboardingModule();
        String module = onboardingModule ? currentGameType().getOnboardingStreamType() : currentGameType().getStreamType();

        if (LessonModule.fromModule(game.getModuleId()) == LessonModule.ASK_ELSA) {
            module = game.getQuestionType() == QuestionType.DICTIONARY_VOICE_INPUT ? "nonguided_exercise" : LessonModule.ASK_ELSA.getModule();
        }

        List<TranscriptArpabet> transcriptArpabet = gameInterface.currentTranscript();
        Map<String, String> pauseWords = gameInterface instanceof AssessmentGameInterface ? ((AssessmentGameInterface) gameInterface).getPauseReference() : null;

        // An empty transcript is sent as null, not as an empty list.
        if (transcriptArpabet != null && transcriptArpabet.isEmpty()) {
            transcriptArpabet = null;
        }

        int moduleId = game.getModuleNumericId();
        int lessonId = game.getLessonNumericId();

        StreamDetailsBody streamDetailsBody;
        if (game.getGameType() == GameType.SENTENCE_STRESS) {
            IntonationGameInterface intonationGameInterface = gameInterface instanceof IntonationGameInterface ? (IntonationGameInterface) gameInterface : null;
            List intonationTargetInfos = intonationGameInterface != null ?
                    intonationGameInterface.getIntonationTargetInfos() : new ArrayList<>();

            streamDetailsBody = new StreamDetailsBody(CommonServerConfig.SPEECH_SERVER_ACCESS_TOKEN,
                    module,
                    gameType,
                    new StreamInfoBody(sentence, summaryTracker == null ? 1 : summaryTracker.getNumOfChances() + 1,
                            transcriptArpabet, buildUserInfoMap(), null, null, gameInterface.getRefAudioUrl(), intonationTargetInfos, pauseWords));
        } else if (isDictionaryVoiceInput()) {
            // In dictionary input a given streamId is sent as the text, and the existing stream id
            // is sent only then. A fresh request sends null for both.
            String textToUse = StringUtils.isNullOrEmpty(streamId) ? null : streamId;
            String existingStreamId = StringUtils.isNullOrEmpty(streamId) ? null : speechHandler.getStreamId(sentence);

            streamDetailsBody = new StreamDetailsBody(CommonServerConfig.SPEECH_SERVER_ACCESS_TOKEN,
                    module,
                    gameType,
                    new StreamInfoBody(textToUse, summaryTracker == null ? 1 : summaryTracker.getNumOfChances() + 1,
                            transcriptArpabet, buildUserInfoMap(), getDefaultPhonemeRanges(), null, "false", existingStreamId));
        } else {
            streamDetailsBody = new StreamDetailsBody(CommonServerConfig.SPEECH_SERVER_ACCESS_TOKEN,
                    module,
                    gameType,
                    new StreamInfoBody(sentence, summaryTracker == null ? 1 : summaryTracker.getNumOfChances() + 1,
                            transcriptArpabet, buildUserInfoMap(), getDefaultPhonemeRanges(), getStressMarkerRanges(), null, pauseWords));
        }

        if (karaokeMode) {
            // If there is no free handler, the exercise keeps its false stop flag but gets no
            // handler, so its packets are dropped.
            SpeechServerHandler handler = findFreeKaraokeHandler();
            if (handler != null) {
                streamHandlers.put(exerciseIndex, handler);
                handler.fetchStreamId(sentence, exerciseIndex, streamDetailsBody, false);
            }
        } else {
            streamHandlers.put(exerciseIndex, speechHandler);
            // The last argument is true only for a re-fetch with a stream id.
            speechHandler.fetchStreamId(sentence, exerciseIndex, streamDetailsBody, !StringUtils.isNullOrEmpty(streamId));
        }
    }

    private SpeechServerHandler findFreeKaraokeHandler() {
        for (SpeechServerHandler handler : karaokeHandlers) {
            // A handler is free when no exercise maps to it. pauseAndCheckStreamResults puts null
            // for a finished exercise, which frees its handler. With all four busy this returns
            // null and no stream is requested for that exercise.
            if (!streamHandlers.containsValue(handler)) {
                return handler;
            }
        }

        return null;
    }

    private boolean fetchingStreamId = false;

    // Fetch stream
    public void fetchStreamId(final String sentence, final String streamId) {
        // Fetching suppresses the stop chime and saving the voice elsewhere until the dialog is
        // cancelled.
        fetchingStreamId = true;
        progressDialog = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.checking_score));

        if (!screen.isActivityClosed()) {
            progressDialog.show();
        }

        requestStream(sentence, gameInterface.currentExerciseIndex(), streamId);
    }

    // Build the user information
    private Map<String, String> buildUserInfoMap() {
        Map<String, String> map = AccountHelper.getUserInfoMap(false);
        map.put("module", game.getModuleId());
        map.put("feedback_language", LocaleHelper.getSelectedDisplayLanguageCode(screen));
        map.put("module_id", String.valueOf(game.getModuleNumericId()));
        map.put("lesson_id", String.valueOf(game.getLessonNumericId()));
        LessonModule lessonModule = LessonModule.fromModule(game.getModuleId());

        if (lessonModule == null) {
            map.put("lesson", game.getLessonId());
            map.put("exercise", String.valueOf(gameInterface.currentExerciseIndex()));
            map.put("id", String.valueOf(gameInterface.getExerciseId()));
        } else {
            // Only assessment sends the real exercise index; other known modules send "0", and so
            // does id.
            map.put("exercise", lessonModule == LessonModule.ASSESSMENT ? String.valueOf(gameInterface.currentExerciseIndex()) : "0");
            map.put("id", "0");

            switch (lessonModule) {
                case CHALLENGE:
                    // Challenge lessons are keyed by today's date.
                    map.put("lesson", DateUtils.getYMDFormat(System.currentTimeMillis()));
                    break;

                case ASK_ELSA:
                    map.put("lesson", "0");

                default:
                    break;
            }
        }

        return map;
    }

    private boolean isDictionaryVoiceInput() {
        return StringUtils.equals(game.getModuleId(), LessonModule.ASK_ELSA.getModule()) && game.getQuestionType() == QuestionType.DICTIONARY_VOICE_INPUT;
    }

    private boolean isOnboardingModule() {
        return game.getModuleId() != null && game.getModuleId().equals(LessonModule.ONBOARDING.getModule());
    }

    public boolean isStreamInProgress() {
        // A stream counts as live while the timeout is running or the single handler reports one;
        // karaoke handlers are not consulted.
        return countDownTimer != null || (speechHandler != null && speechHandler.isStreamInProgress());
    }

    public boolean isUserStoppedRecording(final int exerciseIndex) {
        return userStoppedRecordings.containsKey(exerciseIndex) && userStoppedRecordings.get(exerciseIndex);
    }

    private void startCountDownTimer() {
        // Only onFinish matters; the 100 ms tick does nothing. A non-null timer is also what
        // isStreamInProgress treats as a live stream, so it must be cancelled and nulled on every
        // stop.
        countDownTimer = new CountDownTimer(getStreamTimeoutMs(), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // While the recorder is still checking (the user has stopped and the final packets
                // are going out), the timeout is held back by 1000 ms more so a late result can
                // still arrive first.
                if (recorderHelper.isRecorderChecking()) {
                    final CountDownTimer finishedTimer = this;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (countDownTimer != finishedTimer) {
                                return;
                            }
                            onTimeUp();
                        }
                    }, 1000);
                } else {
                    onTimeUp();
                }
            }
        }.start();
    }

    /**
     * Stopping first marks the stream finished and as failed, so any late packets are not sent on.
     */
    private void onTimeUp() {
        stopRecording(true, true, "");

        if (timeoutToYellow) {
            // With the remote flag on, a null practice voice is saved before the game is told
            // about the timeout.
            recorderHelper.saveUserPracticeVoice(null);
        }

        int uploadSpeed = getAverageUploadSpeed();
        GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).trackRecordingStopped(SpeechServerConnectionMode.WEBSOCKET,
                "ON TIME UP", getStreamId(currentSentence), uploadSpeed,
                game.getModuleId(), game.getLessonId(), getCurrentExerciseIndex(), getCurrentSentence());

        // If the game does not handle the timeout itself, the failure is recorded as TIMEOUT and
        // the user gets a message chosen by upload speed.
        if (!gameInterface.onTimeOut(timeoutToYellow)) {
            summaryTracker.onStreamFailed(getStreamInitInfo(currentSentence), currentSentence, AppResponse.TIMEOUT, getAverageUploadSpeed());
            AlertUtils.showToast(getSlowInternetMessage(uploadSpeed));
        }
    }

    private String getSlowInternetMessage(int uploadSpeed) {
        if (uploadSpeed == -1) {
            return screen.getString(R.string.elsa_can_identify);
        }

        // Upload speed -1 (no handler) and anything above 16 give the generic message. 0..4 gives
        // "extremely slow" and 5..16 gives "slow".
        if (uploadSpeed <= 4) {
            return screen.getString(R.string.extremely_slow_internet);
        } else if (uploadSpeed <= 16) {
            return screen.getString(R.string.slow_internet);
        } else {
            return screen.getString(R.string.elsa_can_identify);
        }
    }

    private void resetRecording() {
        uiHelper.resetRecordButton();
        recorderHelper.stopRecording(false);
        recorderHelper.setRecorderDisabled();
    }

    public void trackMicStartFailedEvent(String status, Boolean mediaAccess, Boolean microphoneAccess, String reason, Integer freeStorageMb) {
        if (analyticsTracker == null) {
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("Status", status);
        if (mediaAccess != null) {
            param.put("Media Access", mediaAccess ? OK : "DENIED");
        }
        if (microphoneAccess != null) {
            param.put("Microphone Access", microphoneAccess ? OK : "DENIED");
        }
        if (!StringUtils.isNullOrEmpty(reason)) {
            param.put("Reason", reason);
        }
        if (freeStorageMb != null) {
            param.put("Available MB", freeStorageMb);
            // The required amount reported to analytics is a fixed 10 MB.
            param.put("Required MB", 10);
        }

        analyticsTracker.recordEventWithParams(AnalyticsEvent.MIC_START_FAILED, param);
    }

    public static final int SAMPLING_ERROR = 101;
    public static final int MICROPHONE_ERROR = 102;
    public static final int UNKNOWN_RECORDER_ERROR = 103;
}
