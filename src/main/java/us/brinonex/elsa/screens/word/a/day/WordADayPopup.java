/*
 * Shows a dialog and, on OK, requests today's word-a-day content from the content server with the
 * session token and today's formatted date. A successful body is saved through the challenge
 * provider as a holder for today, and its JSON is then passed to WordADayIntroScreen. An
 * unsuccessful response, an empty body or a read error all take the same failure path, which shows
 * a toast. Each step checks activity.isFinishing, so nothing is shown on a finishing activity.
 */
package us.brinonex.elsa.screens.word.a.day;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.DateUtils;

/**
 * Notice that today's word-a-day challenge is ready. OK fetches today's challenge from the content
 * server, keeps it as the day's challenge holder and opens the challenge's intro screen.
 */
public class WordADayPopup {
    private final Activity activity;
    private final WordADayChallengeHolder challengeHolder;
    /**
     * Null until show has built the dialog, so isShowing reports false until then.
     */
    private AlertDialog dialog;

    public WordADayPopup(Activity activity, WordADayChallengeHolder challengeHolder) {
        this.activity = activity;
        this.challengeHolder = challengeHolder;
    }

    public void show() {
        // No dialog is built for a finishing activity, so dialog keeps its previous value.
        if (activity.isFinishing()) {
            return;
        }

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.word_a_day_popup_title)
                .setMessage(R.string.word_a_day_popup_message)
                .setPositiveButton(R.string.word_a_day_popup_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        openTodaysChallenge();
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void openTodaysChallenge() {
        final String today = DateUtils.formatDate(System.currentTimeMillis());
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // Without registered preferences an empty token is sent.
        String token = prefs != null ? prefs.getUserSessionInfo().getSessionToken() : "";
        ContentServerClientConfig.getContentServerInterface().downloadWordADayContent(token, today)
                .enqueue(new CustomCallback<ResponseBody>() {
                    @Override
                    public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = null;
                        // A non-2xx response or a missing body leaves json null.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                // string() reads the whole body; a read error is treated the same
                                // as no content.
                                json = response.body().string();
                            } catch (IOException e) {
                                json = null;
                            }
                        }
                        if (json == null) {
                            // Sends every content failure to the same toast as a network failure;
                            // t is null on this path.
                            failure(call, null);
                            return;
                        }
                        ChallengeProvider provider = GlobalContext.get(GlobalContext.CHALLENGE_PROVIDER);
                        if (provider != null) {
                            // The holder is saved before the intro opens, so it already exists
                            // when the intro screen starts; without a provider nothing is saved,
                            // but the intro still opens.
                            provider.getWordADayPrefs().saveChallengeHolder(new WordADayChallengeHolder(json, today, false, 0, 0));
                        }
                        openIntro(json);
                    }

                    @Override
                    public void failure(Call<ResponseBody> call, Throwable t) {
                        if (!activity.isFinishing()) {
                            AlertUtils.showToast(activity.getString(R.string.something_went_wrong));
                        }
                    }
                });
    }

    private void openIntro(String challengeJson) {
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, WordADayIntroScreen.class);
        // The intro screen receives the raw challenge JSON under this key, not the holder object.
        intent.putExtra("word.a.day.challenge.holder.key", challengeJson);
        activity.startActivity(intent);
    }
}
