package us.brinonex.elsa.screens.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Base64;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.MapUtility;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.speech.server.client.ClientConfig;
import us.brinonex.elsa.api.speech.server.client.ClientInterface;
import us.brinonex.elsa.api.speech.server.model.post.QueryDictionaryBody;
import us.brinonex.elsa.api.speech.server.model.receiver.ComputeDictionaryResult;
import us.brinonex.elsa.api.speech.server.model.receiver.Definition;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.ask.elsa.UserSearchWordScreen;
import us.brinonex.elsa.screens.game.helper.FileDLHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Runs one dictionary search at a time: query the speech server, get TTS audio from inline bytes
 * or a URL, then open UserSearchWordScreen. A 15 second timer caps the whole search, and every
 * enqueued call is tracked so a timeout, a cancelled dialog or a finished result can cancel the
 * rest.
 */
public class DictionaryHelper {

    public interface QueryFinishedListener {
        void onFinishedSuccessfully();
    }

    private ClientInterface speechClient;
    private Activity activity;
    private DialogFragment dialogFragment;

    private GameSummaryTracker gameSummaryTracker;
    private LearningEngine learningEngine;

    //Search progress dialog.
    private CustomProgressDialog progressDialog;

    //Query start time.
    private long queryStartTime;

    //Retry count.
    private int retryCount = 0;

    //Timer to limit total search time.
    private CountDownTimer countDownTimer;

    //Search stage.
    private int searchStage = 0;

    private static final int MAX_RETRY_COUNT = 10;
    private static final long TIMER_INTERVAL = 100;
    private static final long MAX_SEARCH_TIME = 15 * 1000;

    //Search query entered by the user.
    private String searchQuery;

    //Download time
    private long downloadTime;

    //TTS retrieval start time.
    private long ttsStartTime;

    private static final int MODE_COMPUTE_USER_SCORE = 1;
    private static final int MODE_DOWNLOAD_TTS = 2;

    /**
     * Holds every call enqueued by this search, retries included. Cancelling them makes their
     * failure callbacks see isCanceled() and return quietly.
     */
    private final List<Call> pendingCalls = new ArrayList<>();

    private QueryFinishedListener queryFinishedListener;

    //Default flag to place information: search query is a dictionary word.
    private boolean isDictionaryWord = true;

    //Flag to represent that the voice input feature is enabled or not.
    public static boolean flagDictionaryVoiceInput() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return firebaseRemoteConfig != null && firebaseRemoteConfig.getBoolean("flag_dictionary_voiceinput");
    }

    /**
     * Returns the text of the first definition only, or "" when the list is null or empty, the
     * first entry is null, or its text is empty. Later definitions are never used.
     */
    public static String getDefinition(List<Definition> definitions) {
        // Get the first definition if there any definitions
        if (!ListUtils.isNullOrEmpty(definitions)) {
            Definition firstDefinition = definitions.get(0);
            if (firstDefinition != null && !StringUtils.isNullOrEmpty(firstDefinition.getDefinition())) {
                return firstDefinition.getDefinition();
            }
        }

        // If there no definitions or definitions are null
        return "";
    }

    /**
     * Records the tap before the null check, so analytics still sees it when there is no learning
     * engine. The save runs off the main thread and reports nothing back.
     */
    @SuppressLint("StaticFieldLeak")
    public void addToFavorites(final String word) {
        if (gameSummaryTracker != null) {
            gameSummaryTracker.onFavoriteButtonTapped(true);
        }

        if (learningEngine == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                learningEngine.saveOrUpdateWordToFavorites(null, LessonModule.ASK_ELSA.getModule(),
                        "", 0, 0, GameType.PRONUNCIATION.getGameType(), word, 0.0f, new ArrayList<>(), new ArrayList<>());
                return null;
            }
        }.execute();
    }

    /**
     * Runs the lookup on the calling thread, unlike add and remove. Returns false when there is no
     * learning engine.
     */
    public boolean isDictionaryWordFavorite(String word) {
        if (learningEngine == null) {
            return false;
        }

        return learningEngine.isFavorite(word, LessonModule.ASK_ELSA.getModule(),
                "", 0, 0);
    }

    @SuppressLint("StaticFieldLeak")
    public void removeFavorite(final String word) {
        if (gameSummaryTracker != null) {
            gameSummaryTracker.onFavoriteButtonTapped(false);
        }

        if (learningEngine == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                learningEngine.removeFavorite(word, LessonModule.ASK_ELSA.getModule(),
                        "", 0, 0);
                return null;
            }
        }.execute();
    }

    /**
     * With this constructor the listener is only ever set by searchWord, and addToFavorites runs
     * with no tracker.
     */
    public DictionaryHelper(Activity activity) {
        this(activity, null);
    }

    public DictionaryHelper(Activity activity, GameSummaryTracker gameSummaryTracker) {
        this.activity = activity;
        this.gameSummaryTracker = gameSummaryTracker;
        learningEngine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
    }

    /**
     * This constructor never sets learningEngine, so the favorite methods do nothing or return
     * false. The activity comes from the fragment, so it is null if the fragment is not attached.
     */
    public DictionaryHelper(DialogFragment dialogFragment) {
        activity = dialogFragment.getActivity();
        this.dialogFragment = dialogFragment;
    }

    public void searchWord(String word, final boolean isDictionaryWord) {
        searchWord(word, isDictionaryWord, "Text",
                null, null);
    }

    /**
     * Inline TTS bytes finish the search at once, so the timer and other calls are stopped first.
     * If the timeout fired later it would open a second result screen.
     */
    private void playBase64Audio(String base64AudioStr, List<TranscriptArpabet> transcriptDetails,
                                 String translationDefinition) {
        if (StringUtils.isNullOrEmpty(base64AudioStr)) {
            return;
        }

        cancelTimer();

        // Stop all other pending API calls and start simple search process
        cancelPendingCalls();

        //Write audio bytes to disk.
        String audioFilePath = FileUtils.getUserSearchDirectory().getAbsolutePath() + "/" + "search.mp3";
        // Inline audio needs no download, so the reported download time is 0.
        downloadTime = 0;

        try {
            byte[] data = Base64.decode(base64AudioStr, Base64.DEFAULT);
            boolean status = FileDLHelper.writeAudioBytesToDisk(data, audioFilePath);
            onAudioFileReady(audioFilePath, status, transcriptDetails, translationDefinition);
        } catch (Exception e) {
            onAudioFileReady(audioFilePath, false, transcriptDetails, translationDefinition);
        }
    }

    private void cancelTimer() {
        // Cancel and clear timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Does nothing when there is no network. The listener and flag are stored before any call,
     * because every callback reads them.
     */
    public void searchWord(String word, final boolean isDictionaryWord, String inputMode, String entryScreen,
                           QueryFinishedListener queryFinishedListener) {
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }

        this.queryFinishedListener = queryFinishedListener;

        //Get search audio working dir
        FileUtils.getUserSearchDirectory();

        this.isDictionaryWord = isDictionaryWord;

        searchQuery = word;
        progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.checking) + " \"" + word + "\"");
        // Cancelling the dialog stops the timer and the calls without opening a result screen. A
        // cancelled call reaches failure() and returns early.
        progressDialog.setOnCancelListener(() -> {
            //Cancel timer.
            cancelTimer();

            //Cancel requests.
            cancelPendingCalls();
        });

        progressDialog.show();
        // Each new search resets the stage to compute, so a timeout reports ERROR_COMPUTE until a
        // TTS download starts.
        searchStage = MODE_COMPUTE_USER_SCORE;
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        analyticsTracker.recordAskElsaUserSearchEvent(word, inputMode, entryScreen);
        startTimer();

        speechClient = ClientConfig.getSpeechServerInterface();

        //Start search time.
        queryStartTime = System.currentTimeMillis();

        //Call speech server dictionary API.
        queryDictionary(word);
    }

    /**
     * Stops the calls and timer before opening the screen, so no late callback or timeout opens it
     * again. The screen opens only when the network is up, but the dialog is always closed.
     */
    private void finishSearch(String errorCode, List<TranscriptArpabet> transcriptDetails,
                              String translationDefinition) {
        cancelPendingCalls();
        cancelTimer();

        if (NetworkUtils.isNetworkAvailable(true)) {
            //Open word score screen.
            openSearchResultScreen(errorCode, transcriptDetails, translationDefinition);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * The timer has already finished, so only the calls need cancelling. The error code reflects
     * how far the search got.
     */
    private void onSearchTimeout() {
        //Dismiss progress dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        //Cancel network requests.
        cancelPendingCalls();

        //Open search result screen.
        openSearchResultScreen(errorCodeFor(searchStage), null, null);
    }

    /**
     * Every result path ends here, errors included. errorCode must not be null: "" means success.
     * A failed download reports a download time of 0.
     */
    private void openSearchResultScreen(String errorCode, List<TranscriptArpabet> transcriptDetails,
                                        String translationDefinition) {
        if (activity == null) {
            return;
        }

        if (errorCode.equalsIgnoreCase("ERROR_DOWNLOAD")) {
            downloadTime = 0;
        }

        //Get query time.
        long queryTime = System.currentTimeMillis() - queryStartTime;

        //Open word score screen.
        Intent intent = new Intent(activity, UserSearchWordScreen.class);
        intent.putExtra("search.word.key", searchQuery);
        intent.putExtra("error.code", errorCode);
        intent.putExtra("download.time", downloadTime);
        intent.putExtra("query.time", queryTime);
        intent.putExtra("is.dictionary.word", isDictionaryWord);
        if (!ListUtils.isNullOrEmpty(transcriptDetails)) {
            intent.putExtra("transcript.details.ask.elsa", GsonFactory.get().toJson(transcriptDetails));
        }
        if (!StringUtils.isNullOrEmpty(translationDefinition)) {
            intent.putExtra("translation.definition.details.dictionary", translationDefinition);
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing result screen instead of stacking a new
        // one on each search.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Called on every path that opens the screen, error results too, not just on success.
        if (queryFinishedListener != null) {
            queryFinishedListener.onFinishedSuccessfully();
        }

        activity.startActivity(intent);

        //Terminate dialog screen
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    private void startTimer() {
        // The ticks do nothing. Only onFinish matters, and it fires after MAX_SEARCH_TIME (15000
        // ms) unless cancelTimer runs first.
        countDownTimer = new CountDownTimer(MAX_SEARCH_TIME, TIMER_INTERVAL) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                onSearchTimeout();
            }
        };

        countDownTimer.start();
    }

    /**
     * The default branch returns "", which the result screen takes as success.
     */
    private String errorCodeFor(int lastSearchStage) {
        switch (lastSearchStage) {
            case MODE_COMPUTE_USER_SCORE:
                return "ERROR_COMPUTE";

            case MODE_DOWNLOAD_TTS:
                return "ERROR_DOWNLOAD";

            default:
                return "";
        }
    }

    private void cancelPendingCalls() {
        for (Call pendingCall : pendingCalls) {
            pendingCall.cancel();
        }
        pendingCalls.clear();
    }

    /**
     * Sets the stage before enqueuing, so a timeout during the download reports ERROR_DOWNLOAD.
     * retryCount is shared with the query and was reset by handleQueryResult.
     */
    private void downloadTtsAudio(String downloadUrl,
                                  final List<TranscriptArpabet> transcriptDetails,
                                  final String translationDefinition) {
        searchStage = MODE_DOWNLOAD_TTS;
        Call<ResponseBody> call = ContentServerClientConfig.getContentServerInterface().downloadFileWithDynamicUrl(downloadUrl);
        call.enqueue(new CustomCallback<ResponseBody>() {
            @Override
            public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Measured from ttsStartTime, which handleQueryResult sets only before the
                    // first try, so retries are included.
                    downloadTime = System.currentTimeMillis() - ttsStartTime;

                    //Cancel timer.
                    cancelTimer();

                    // Stop all other pending API calls and start simple search process
                    cancelPendingCalls();

                    //Write audio bytes to disk.
                    String audioFilePath = FileUtils.getUserSearchDirectory().getAbsolutePath() + "/" +
                            "search.mp3";
                    boolean status = FileDLHelper.writeAudioResponseBodyToDisk(response.body(), audioFilePath);
                    onAudioFileReady(audioFilePath, status, transcriptDetails, translationDefinition);
                } else {
                    // Retries call this method again, so each try adds its own call to
                    // pendingCalls. After 10 failed responses, or any non-retriable code, the
                    // search ends with ERROR_DOWNLOAD.
                    retryCount++;
                    if (RetrofitUtils.isRetriableAskElsaError(response.code()) && retryCount < MAX_RETRY_COUNT) {
                        downloadTtsAudio(downloadUrl, transcriptDetails, translationDefinition);
                    } else {
                        finishSearch(errorCodeFor(searchStage), transcriptDetails, translationDefinition);
                    }
                }
            }

            @Override
            public void failure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                finishSearch(errorCodeFor(searchStage), transcriptDetails, translationDefinition);
            }
        });
        pendingCalls.add(call);
    }

    private void queryDictionary(final String word) {
        if (speechClient == null) {
            speechClient = ClientConfig.getSpeechServerInterface();
        }

        // Asks for a translation only into the user's native language. For English users the first
        // English definition is used instead.
        final String nativeLanguageCode = Language.getCodeByName(GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage());
        String targetCode = Language.ENGLISH.getLanguageCode();
        List<String> toTranslate = Collections.singletonList(nativeLanguageCode);
        final QueryDictionaryBody body = new QueryDictionaryBody(word, targetCode, toTranslate, "true");
        Call<ComputeDictionaryResult> call = speechClient.computeDictionary(body);
        call.enqueue(new CustomCallback<ComputeDictionaryResult>() {
            @Override
            public void response(Call<ComputeDictionaryResult> call, Response<ComputeDictionaryResult> response) {
                if (response.isSuccessful()) {
                    //Calculate query time.
                    long queryTime = System.currentTimeMillis() - queryStartTime;

                    ComputeDictionaryResult searchResult = response.body();
                    if (searchResult != null && searchResult.isSuccess()) {
                        //Reset retry count.
                        retryCount = 0;

                        if (nativeLanguageCode.equalsIgnoreCase(Language.ENGLISH.getLanguageCode())) {
                            String translationDefinition = getDefinition(searchResult.getDefinitions());
                            handleQueryResult(searchResult, translationDefinition);
                        } else {
                            String translatedText = MapUtility.loadValueFromLang(nativeLanguageCode, searchResult.getTranslation(),
                                    null, false);
                            // A missing translation re-sends the whole query, up to
                            // MAX_RETRY_COUNT times. After that it falls back to the first English
                            // definition.
                            retryCount++;
                            if (StringUtils.isNullOrEmpty(translatedText) && retryCount < MAX_RETRY_COUNT) {
                                queryDictionary(word);
                            } else {
                                String translationDefinition = !StringUtils.isNullOrEmpty(translatedText) ?
                                        translatedText : getDefinition(searchResult.getDefinitions());
                                handleQueryResult(searchResult, translationDefinition);
                            }
                        }
                    } else {
                        // A body that is missing or not a success counts toward the retries. After
                        // 10 such bodies the screen opens with the stage error code.
                        retryCount++;
                        if (retryCount < MAX_RETRY_COUNT) {
                            queryDictionary(word);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            openSearchResultScreen(errorCodeFor(searchStage), null, null);
                        }
                    }
                } else {
                    // An HTTP error retries without incrementing retryCount, so a retriable code
                    // repeats until the timer ends the search.
                    if (RetrofitUtils.isRetriableAskElsaError(response.code()) && retryCount < MAX_RETRY_COUNT) {
                        queryDictionary(word);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        openSearchResultScreen(errorCodeFor(searchStage), null, null);
                    }
                }
            }

            @Override
            public void failure(Call<ComputeDictionaryResult> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                // When the error is not retriable, nothing is done here, and the timer later
                // reports the timeout.
                if (RetrofitUtils.isRetriableError()) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        queryDictionary(word);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        openSearchResultScreen(errorCodeFor(searchStage), null, null);

                    }
                }
            }
        });
        pendingCalls.add(call);
    }

    /**
     * Inline TTS bytes take priority over a TTS URL. With neither, the screen opens at once with
     * the current stage code, which is ERROR_COMPUTE.
     */
    private void handleQueryResult(ComputeDictionaryResult searchResult, String translationDefinition) {
        if (!StringUtils.isNullOrEmpty(searchResult.getTtsBytes())) {
            //Play TTS audio.
            playBase64Audio(searchResult.getTtsBytes(), searchResult.getTranscript(), translationDefinition);
        } else if (!StringUtils.isNullOrEmpty(searchResult.getTtsUrl())) {
            //Reset retry count.
            retryCount = 0;

            //Download TTS audio.
            ttsStartTime = System.currentTimeMillis();
            downloadTtsAudio(searchResult.getTtsUrl(), searchResult.getTranscript(), translationDefinition);
        } else {
            //Open search result screen.
            finishSearch(errorCodeFor(searchStage), searchResult.getTranscript(), translationDefinition);
        }
    }

    /**
     * The audio counts as usable only if the file exists and MediaPlayer can open it. Success is
     * passed as an empty error code. The player created for this check is not kept.
     */
    private void onAudioFileReady(String audioFilePath, boolean status, List<TranscriptArpabet> transcriptDetails,
                                  String translationDefinition) {
        //Create media player from file.
        if (status) {
            File audioFile = new File(audioFilePath);
            MediaPlayer mp = MediaPlayer.create(activity, Uri.fromFile(audioFile));
            if (!audioFile.exists() || mp == null) {
                openSearchResultScreen(errorCodeFor(searchStage), transcriptDetails, translationDefinition);
            } else {
                //Open search result screen.
                openSearchResultScreen("", transcriptDetails, translationDefinition);
            }
            if (mp != null) {
                mp.release();
            }
        } else {
            openSearchResultScreen(errorCodeFor(searchStage), transcriptDetails, translationDefinition);
        }

        //Dismiss progress dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
