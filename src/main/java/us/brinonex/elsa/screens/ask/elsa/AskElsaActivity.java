package us.brinonex.elsa.screens.ask.elsa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apmem.tools.layouts.FlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.CommonServerConfig;
import us.brinonex.elsa.api.speech.server.client.ClientConfig;
import us.brinonex.elsa.api.speech.server.client.ClientInterface;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.widget.CustomOpenSansRegularEditText;
import us.brinonex.elsa.speech.api.model.post.TTSRequestBody;
import us.brinonex.elsa.speech.api.model.post.TTSUrlBody;
import us.brinonex.elsa.speech.api.model.receiver.TTSRequestResult;
import us.brinonex.elsa.speech.api.model.receiver.TTSUrlResult;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;

/**
 * Turns a typed word into spoken audio in three network steps: request a TTS job, poll for its
 * URL, then download the audio and open the result screen.
 */
public class AskElsaActivity extends ScreenBase {
    private CustomOpenSansRegularEditText inputText;
    private CustomProgressDialog progressDialog;
    private CountDownTimer timeoutTimer;
    /**
     * Shared by the URL polling and the audio download, and reset to zero only when polling
     * starts.
     */
    private int retryCount = 0;
    /**
     * Every enqueued call is kept here so that a cancel, timeout or destroy can stop all requests
     * still in flight.
     */
    private List<Call> pendingCalls = new ArrayList<>();
    /**
     * Set in onDestroy; delayed runnables and callbacks check it so they do nothing after the
     * activity is gone.
     */
    private boolean destroyed;

    @Override
    protected String getScreenName() {
        return "Ask Elsa User Search Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_elsa_screen);
        destroyed = false;
        final Button checkButton = (Button) findViewById(R.id.check_button);
        final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.searched_words_layout);
        inputText = (CustomOpenSansRegularEditText) findViewById(R.id.input_text);
        inputText.setListener(new CustomOpenSansRegularEditText.BackKeyListener() {
            @Override
            public void onBackKeyPressed() {
                flowLayout.setVisibility(View.VISIBLE);
            }
        });
        // The placeholder is real text, not a hint, so other code compares against it to tell an
        // empty field from real input.
        inputText.setText(getString(R.string.type_word_here));
        inputText.setSelection(inputText.getText().length()/ 2);
        inputText.setTextColor(getResources().getColor(R.color.light_gray));

        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is cleared on the first tap so the user does not have to delete
                // it.
                if (inputText.getText().toString().equals(getString(R.string.type_word_here))) {
                    inputText.setText("");
                }
                flowLayout.setVisibility(View.INVISIBLE);
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputText.setTextColor(getResources().getColor(R.color.white));
                // The check button is shown only for real input, so the placeholder or whitespace
                // alone keeps it hidden.
                if (!inputText.getText().toString().equals(getString(R.string.type_word_here)) && !inputText.getText().toString().trim().isEmpty()) {
                    checkButton.setVisibility(View.VISIBLE);
                } else {
                    checkButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        List<String> searchList = new ArrayList<>();
        searchList.add("Hello");
        searchList.add("I love you");
        searchList.add("Awesome");

        LayoutInflater inflater = LayoutInflater.from(this);
        for (final String word : searchList) {
            View view = inflater.inflate(R.layout.searched_words_layout, flowLayout, false);
            TextView wordText = (TextView) view.findViewById(R.id.searched_word);
            wordText.setText(word);
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputText.setText(word);
                    inputText.setSelection(word.length());
                }
            });
            flowLayout.addView(view);
        }

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide keypad
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // A new dialog is made on each check; cancelling it stops the timer and every
                // pending call.
                progressDialog = AlertUtils.getCustomProgressDialog(AskElsaActivity.this, "Checking \"" + inputText.getText().toString() + "\"");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new CustomProgressDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        cancelTimeout();
                        cancelPendingCalls();
                    }
                });
                progressDialog.show();

                // These strings are not the placeholder set in onCreate, so the placeholder text
                // itself does not reach this branch.
                if (inputText.getText().toString().equals(getString(R.string.type_name_here))
                        || inputText.getText().toString().equals(getString(R.string.please_type_language))) {
                    AlertUtils.showToast("No input found");
                } else if (!StringUtils.isNullOrEmpty(inputText.getText().toString())) {
                    String inputWord = inputText.getText().toString();
                    GlobalContext.get(GlobalContext.SEARCH_HISTORY).addWord(inputWord);
                    startTimeout();
                    TTSRequestBody ttsRequestBody = new TTSRequestBody(CommonServerConfig.SPEECH_SERVER_ACCESS_TOKEN, inputWord);
                    final Call<TTSRequestResult> call = ClientConfig.getSpeechServerInterface().requestTts(ttsRequestBody);
                    call.enqueue(new Callback<TTSRequestResult>() {
                        @Override
                        public void onResponse(final Call<TTSRequestResult> ttsCall, final Response<TTSRequestResult> response) {
                            if (response.isSuccessful()) {
                                final String ttsId = response.body().getTtsId();
                                final String aws = getAwsElbCookie(response);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The job ID is not fetched until 2000 ms have passed. The
                                        // check is skipped if the request was cancelled or the
                                        // screen destroyed.
                                        if (!destroyed && !ttsCall.isCanceled()) {
                                            // Each new job gets a fresh retry budget before
                                            // polling begins.
                                            retryCount = 0;
                                            fetchTtsUrl(ttsId, aws);
                                        }
                                    }
                                }, 2000);
                            } else {
                                showNotFound();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<TTSRequestResult> call, Throwable t) {
                            if (!call.isCanceled() && !destroyed) {
                                handleFailure();
                            }
                        }
                    });
                    pendingCalls.add(call);
                }
                flowLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showNotFound() {
        AlertUtils.showToast("I didn't find \"" + inputText.getText().toString().trim() + "\". Please try again");
    }

    /**
     * Returns the "AWSELB=..." part of the first header value with that prefix, dropping its
     * attributes after ';'. Later calls pass it back so they reach the same backend. Returns "" if
     * no header matches.
     */
    private String getAwsElbCookie(Response response) {
        String awsCookie = "";
        for (int index = 0; index < response.headers().size(); index++) {
            // Values are read by position, so every header, repeated ones included, is checked.
            String value = response.headers().value(index);
            if (value.startsWith("AWSELB=")) {
                String[] arr = value.split(";");
                awsCookie = arr[0];
                break;
            }
        }
        return awsCookie;
    }

    /**
     * Polls for the TTS URL after a 500 ms delay; each retry schedules another delayed poll.
     */
    private void fetchTtsUrl(final String ttsId, final String aws) {
        final ClientInterface ttsService = ClientConfig.getSpeechServerInterface();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // If progress dialog is not available or progress dialog is showing then proceed.
                if (progressDialog == null || progressDialog.isShowing()) {

                    TTSUrlBody ttsUrlBody = new TTSUrlBody(CommonServerConfig.SPEECH_SERVER_ACCESS_TOKEN, ttsId);
                    Call<TTSUrlResult> call = ttsService.getTtsUrl(aws, ttsUrlBody);
                    call.enqueue(new Callback<TTSUrlResult>() {
                        @Override
                        public void onResponse(Call<TTSUrlResult> call, Response<TTSUrlResult> response) {
                            if (response.isSuccessful()) {
                                TTSUrlResult result = response.body();
                                if (result.isSuccess()) {
                                    if (!call.isCanceled()) {
                                        downloadSearchAudio(aws, result.getTtsUrl());
                                    }
                                } else {
                                    // Only a success response with an unsuccessful result
                                    // increments retryCount; the HTTP-error and failure paths
                                    // leave it unchanged, so they rely on the timeout rather than
                                    // the limit of 10.
                                    retryCount++;
                                    if (retryCount < 10) {
                                        fetchTtsUrl(ttsId, aws);
                                    } else {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.cancel();
                                        }
                                        showNotFound();
                                    }
                                }
                            } else {
                                if (NetworkUtils.isRetryableCode(response.code()) && retryCount < 10) {
                                    fetchTtsUrl(ttsId, aws);
                                } else {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    showNotFound();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TTSUrlResult> call, Throwable t) {
                            // When offline or after a cancel, nothing is done here and the 15 s
                            // timeout ends the attempt.
                            if (!call.isCanceled() && NetworkUtils.isNetworkAvailable()) {
                                if (retryCount < 10) {
                                    fetchTtsUrl(ttsId, aws);
                                } else {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    showNotFound();
                                }
                            }
                        }
                    });

                    pendingCalls.add(call);
                }
            }
        }, 500);
    }

    /**
     * Stops all work and closes the dialog. The not-found message is shown only while a network is
     * available.
     */
    private void handleFailure() {
        cancelPendingCalls();
        cancelTimeout();
        if (NetworkUtils.isNetworkAvailable(true)) {
            showNotFound();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void downloadSearchAudio(final String aws, final String ttsUrl) {
        Call<ResponseBody> call = ClientConfig.getSpeechServerInterface().downloadTts(aws, ttsUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Audio has arrived, so the timeout and the other calls are no longer needed.
                    cancelTimeout();
                    cancelPendingCalls();
                    if (saveAudioFile(response.body())) {
                        // This must be the same path saveAudioFile writes to; USER_SEARCH_DIRECTORY and
                        // FileUtils.getUserSearchDirectory() have to agree.
                        File file = new File(AppDirectoryPath.USER_SEARCH_DIRECTORY + "/search.mp3");
                        // MediaPlayer.create returns null when the file cannot be decoded, which
                        // counts as not found here.
                        MediaPlayer mediaPlayer = MediaPlayer.create(AskElsaActivity.this, Uri.fromFile(file));

                        if (file.exists() && mediaPlayer != null) {
                            openSearchResult();
                        } else {
                            showNotFound();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    } else {
                        showNotFound();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                } else {
                    // Download retries use the same counter as polling, so the two phases share
                    // the limit of 10.
                    retryCount++;
                    if (NetworkUtils.isRetryableCode(response.code()) && retryCount < 10) {
                        downloadSearchAudio(aws, ttsUrl);
                    } else {
                        handleFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    handleFailure();
                }
            }
        });
        pendingCalls.add(call);
    }

    /**
     * Writes the whole body to search.mp3, replacing any earlier result, and returns true only if
     * every byte was written.
     */
    private boolean saveAudioFile(ResponseBody body) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File directory = FileUtils.getUserSearchDirectory();
            String outputFileName = directory.getAbsolutePath() + "/search.mp3";
            byte[] fileReader = new byte[4096];
            is = body.byteStream();
            os = new FileOutputStream(outputFileName);

            while (true) {
                int read = is.read(fileReader);
                if (read == -1) {
                    break;
                }
                os.write(fileReader, 0, read);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (body != null) {
                body.close();
            }

            // A stream that fails to close counts as a failed save.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A return in finally overrides the earlier return true, so a close failure
                    // reports the save as failed.
                    return false;
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }

    private void openSearchResult() {
        // Download callbacks can arrive after destroy, and this check stops an activity from
        // starting then.
        if (!destroyed) {
            Intent intent = new Intent(this, UserSearchWordScreen.class);
            intent.putExtra("search.word.key", inputText.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * While a check is running, the back key does nothing; the user cancels through the dialog
     * instead.
     */
    @Override
    public void onBackPressed() {
        if (!(progressDialog != null && progressDialog.isShowing())) {
            cancelTimeout();
            cancelPendingCalls();
            super.onBackPressed();
        }
    }

    private void startTimeout() {
        // The whole search has 15 seconds; the 100 ms tick does nothing.
        timeoutTimer = new CountDownTimer(15000, 100) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (!destroyed) {
                    onTimeUp();
                }
            }
        }.start();
    }

    /**
     * Safe to call more than once; the field is nulled so a later call does nothing.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void onTimeUp() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            // The toast appears only if the dialog was still open, so a finished or cancelled
            // search stays silent.
            AlertUtils.showToast("Time Up. Could you try again?");
        }
        cancelPendingCalls();
    }

    /**
     * Cancelled calls still invoke onFailure; those handlers check isCanceled so a cancel is not
     * reported as an error.
     */
    private void cancelPendingCalls() {
        for (Call call : pendingCalls) {
            call.cancel();
        }
        pendingCalls.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before cancelling so that callbacks fired by the cancel see the activity as
        // destroyed.
        destroyed = true;
        cancelTimeout();
        cancelPendingCalls();
    }
}
