package us.brinonex.elsa.screens.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.InfoCollector;
import us.brinonex.elsa.api.user.server.model.post.InfoCollectorData;
import us.brinonex.elsa.firebase.model.InfoCollectorAnswerType;
import us.brinonex.elsa.firebase.model.InfoCollectorContent;
import us.brinonex.elsa.firebase.model.UserAnswer;
import us.brinonex.elsa.firebase.model.UserInfoCollector;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.adapter.UserInfoCollectorAdapter;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserLevelInfo;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

public class UserInfoCollectorPopupHandler {

    private final ScreenBase screen;
    private UserInfoCollector infoCollector;

    public UserInfoCollectorPopupHandler(ScreenBase screen) {
        this.screen = screen;
        this.loadInfoCollector();
    }

    private void loadInfoCollector() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // An empty string, or a missing remote config, leaves infoCollector null, and check() then
        // completes at once.
        String infoColData = remoteConfig != null ? remoteConfig.getString("info_collector_key1") : "";
        this.infoCollector = StringUtils.isNullOrEmpty(infoColData) ? null : (UserInfoCollector) GsonFactory.fromJson(infoColData, UserInfoCollector.class);
    }

    /**
     * The listener is always called once the check is done. It is called right away when nothing
     * applies, and otherwise from the dialog buttons.
     */
    public void check(final int lessonFinishedCount, final UserInfoCollectionCompleteListener userInfoCollectionCompleteListener) {
        CollectorContentPair pair = resolveCollectorContent(lessonFinishedCount, infoCollector, GlobalContext.get(GlobalContext.PREFS), LocaleHelper.getLanguage(screen));
        if (pair == null || pair.collector == null || pair.content == null) {
            userInfoCollectionCompleteListener.onCheckComplete();
            return;
        }

        this.showCollectorDialog(pair.collector, pair.content, lessonFinishedCount, "key", userInfoCollectionCompleteListener);
    }

    /**
     * Returns null when nothing should be shown. As a side effect on success, it appends an empty
     * entry for the collector key to the saved user level infos, so the same collector is never
     * offered twice, even if the dialog is closed without an answer.
     */
    CollectorContentPair resolveCollectorContent(int lessonFinishedCount, UserInfoCollector collector, Preference prefs, String userLanguageCode) {
        // A count of -1 means the count is unknown, so nothing is shown.
        if (lessonFinishedCount == -1) {
            return null;
        }

        // Shown only on the exact lesson count set in the collector, and only if the key has not
        // been recorded yet. The key is compared ignoring case.
        if (collector == null || collector.getLessonCount() != lessonFinishedCount || collector.getContent() == null
                || StringUtils.isNullOrEmpty(collector.getKey()) || prefs == null
                || prefs.getUserLevelInfos() == null || containsQuestionKey(collector.getKey(), prefs.getUserLevelInfos())) {
            return null;
        }

        /*
         Load content in the user's language; if it is not available fall back to the
         default language, and if that is missing too, use the built-in default content.
         */
        InfoCollectorContent content = findContentOrDefault(collector.getContent(), userLanguageCode, "key");
        // A content with no answers gives the user nothing to pick, so the dialog is skipped.
        if (content == null || ListUtils.isNullOrEmpty(content.getAnswers())) {
            return null;
        }

        // Update user preference to indicate this content is shown to this user.
        List<UserLevelInfo> userLevelInfos = prefs.getUserLevelInfos();
        // This marker is written before the dialog is shown. Moving it after the show would let a
        // second check() call display the dialog again.
        userLevelInfos.add(new UserLevelInfo(collector.getKey(), new ArrayList<UserAnswer>()));
        prefs.updateUserLevelInfo(userLevelInfos);
        return new CollectorContentPair(collector, content);
    }

    /**
     * Whether the given question key is already recorded in the saved {@link UserLevelInfo} list.
     */
    private boolean containsQuestionKey(String questionKey, List<UserLevelInfo> userLevelInfos) {
        if (ListUtils.isNullOrEmpty(userLevelInfos)) {
            return false;
        }

        for (UserLevelInfo userLevelInfo : userLevelInfos) {
            if (!StringUtils.isNullOrEmpty(userLevelInfo.getQuestionKey()) &&
                    userLevelInfo.getQuestionKey().equalsIgnoreCase(questionKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The key is either "key" for the first question or "key2" for the follow-up question. It
     * decides which collector key the answers are saved under.
     */
    private void showCollectorDialog(final UserInfoCollector collector, InfoCollectorContent content, final int lessonFinishedCount,
                                     final String key, final UserInfoCollectionCompleteListener userInfoCollectionCompleteListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(screen);
        View dialogView = View.inflate(screen, R.layout.multi_answer_dialog_survey, null);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog dialog = alertDialogBuilder.create();
        final List<UserAnswer> selectedAnswers = new ArrayList<>();

        final String message = content.getMessage();
        final String messageUnderText = content.getMessageUnderText();

        // Question message.
        final TextView dialogMessage = (TextView) dialogView.findViewById(R.id.message);
        if (!StringUtils.isNullOrEmpty(message)) {
            dialogMessage.setText(message);
        }

        final TextView dialogMessageUnderText = (TextView) dialogView.findViewById(R.id.message_under_text);
        // The hint under the message is shown only for multi-select collectors.
        if (!StringUtils.isNullOrEmpty(messageUnderText) && !StringUtils.isNullOrEmpty(collector.getAnswerType()) &&
                collector.getAnswerType().equalsIgnoreCase(InfoCollectorAnswerType.MULTI_SELECT.getType())) {
            dialogMessageUnderText.setText(messageUnderText);
        }

        RecyclerView answerListView = (RecyclerView) dialogView.findViewById(R.id.answer_list);
        answerListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(screen);
        answerListView.setLayoutManager(layoutManager);
        InfoCollectorAnswerType answerType = InfoCollectorAnswerType.Companion.getInfoCollectorAnswerType(collector.getAnswerType());
        final UserInfoCollectorAdapter adapter = new UserInfoCollectorAdapter(content.getAnswers(), selectedAnswers, answerType);
        answerListView.setAdapter(adapter);

        TextView submitButton = (TextView) dialogView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a single-select answer of "job-student" on the first question leads to the
                // follow-up dialog. In that case the listener is not called here; the follow-up
                // dialog's buttons call it.
                if (key.equalsIgnoreCase("key")) {
                    if (!ListUtils.isNullOrEmpty(selectedAnswers)) {
                        if (collector.getAnswerType().equalsIgnoreCase(InfoCollectorAnswerType.SINGLE_SELECT.getType()) &&
                                selectedAnswers.get(0).getKey().equalsIgnoreCase("job-student")) {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            // If no follow-up content matches the language, no dialog follows and
                            // the listener is called here instead.
                            if (collector.getContent2() != null && !ListUtils.isNullOrEmpty(collector.getContent2())) {
                                String userLocale = LocaleHelper.getLanguage(screen);
                                InfoCollectorContent content2 = findContentOrDefault(collector.getContent2(), userLocale, "key2");
                                if (content2 != null) {
                                    showCollectorDialog(collector, content2, lessonFinishedCount, "key2", userInfoCollectionCompleteListener);
                                } else {
                                    userInfoCollectionCompleteListener.onCheckComplete();
                                }
                            } else {
                                userInfoCollectionCompleteListener.onCheckComplete();
                            }
                        } else {
                            userInfoCollectionCompleteListener.onCheckComplete();
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                        }

                    } else {
                        userInfoCollectionCompleteListener.onCheckComplete();
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    }

                } else {
                    userInfoCollectionCompleteListener.onCheckComplete();
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
                // The first question replaces the marker added in resolveCollectorContent, keeping
                // the other saved entries. The follow-up question appends to the existing list
                // instead.
                String questionKey = key.equalsIgnoreCase("key") ? collector.getKey() : collector.getKey2();
                boolean startNew = key.equalsIgnoreCase("key");
                saveUserLevelInfo(questionKey, selectedAnswers, startNew);
                trackCollectorEvent(lessonFinishedCount, questionKey, message, collector.getAnswerType(), selectedAnswers, "Continue");
            }
        });

        ImageView closePopUp = (ImageView) dialogView.findViewById(R.id.close_icon);

        closePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoCollectionCompleteListener.onCheckComplete();
                // Cancel is tracked under the first key even when the follow-up dialog is the one
                // closed, and it saves no answers.
                trackCollectorEvent(lessonFinishedCount, collector.getKey(), message, collector.getAnswerType(), null, "Cancel");
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touching outside must not dismiss the dialog, because that path would skip the listener.
        dialog.setCanceledOnTouchOutside(false);
        // Showing the dialog on a closed activity would fail, so it is not shown. The listener
        // then stays uncalled.
        if (!screen.isActivityClosed()) {
            dialog.show();
        }
    }

    /**
     * After user answers a question then save this info to shared preference
     * {@link UserLevelInfo}
     */
    private void saveUserLevelInfo(String questionKey, List<UserAnswer> answers, boolean startNew) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs != null) {
            // startNew replaces the saved entries for this question key with this one answer.
            List<UserLevelInfo> userLevelInfoList = startNew ? new ArrayList<UserLevelInfo>() : prefs.getUserLevelInfos();
            if (startNew && prefs.getUserLevelInfos() != null) {
                for (UserLevelInfo info : prefs.getUserLevelInfos()) {
                    if (StringUtils.isNullOrEmpty(info.getQuestionKey()) || !info.getQuestionKey().equalsIgnoreCase(questionKey)) {
                        userLevelInfoList.add(info);
                    }
                }
            }
            if (userLevelInfoList != null) {
                userLevelInfoList.add(new UserLevelInfo(questionKey, answers));
                prefs.updateUserLevelInfo(userLevelInfoList);
            }
        }
    }

    private void trackCollectorEvent(int lessonFinishedCount, String collectorId, String askedQuestion,
                                     String answerType, List<UserAnswer> selectedAnswers, String userAction) {
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        Map<String, Object> answerParams = new HashMap<>();

        if (!StringUtils.isNullOrEmpty(askedQuestion)) {
            answerParams.put("Message", askedQuestion);
        }

        if (!StringUtils.isNullOrEmpty(answerType)) {
            answerParams.put("Answer Type", answerType);
        }

        if (!StringUtils.isNullOrEmpty(collectorId)) {
            answerParams.put("ID", collectorId);
        }

        // Send the current screen info.
        if (!StringUtils.isNullOrEmpty(screen.getScreenIdentifier())) {
            answerParams.put("From", screen.getScreenIdentifier());
        }

        answerParams.put("Lesson Finished Count", lessonFinishedCount);
        answerParams.put("Button Pressed", userAction);

        if (!ListUtils.isNullOrEmpty(selectedAnswers)) {
            List<String> answerKeys = new ArrayList<>();
            for (UserAnswer selectedAnswer : selectedAnswers) {
                if (!StringUtils.isNullOrEmpty(selectedAnswer.getKey())) {
                    // Each selected key is also sent as its own boolean event parameter next to
                    // the fixed ones.
                    answerParams.put(selectedAnswer.getKey(), true);
                    answerKeys.add(selectedAnswer.getKey());
                }
            }

            if (!answerKeys.isEmpty()) {
                if (tracker != null) {
                    // Single-select stores the first key as it is. Multi-select stores the keys as
                    // a JSON array, for example ["motive-work","motive-travel"].
                    tracker.setUserProperty(collectorId, answerType.equalsIgnoreCase(InfoCollectorAnswerType.SINGLE_SELECT.getType()) ? answerKeys.get(0) : GsonFactory.get().toJson(answerKeys));
                    tracker.setFirebaseUserProperty(collectorId, answerType.equalsIgnoreCase(InfoCollectorAnswerType.SINGLE_SELECT.getType()) ? answerKeys.get(0) : GsonFactory.get().toJson(answerKeys));
                }

                // Send info collector answers to server.
                UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
                String userId = userProfile != null ? userProfile.getUserId() : "";
                // Answers go to the server only for a user with an id. The result of the call is
                // ignored.
                if (!StringUtils.isNullOrEmpty(userId)) {
                    Call<Void> call = UserServerClientConfig.getUserServerInterface().postInfoCollector(new InfoCollector(userId, new InfoCollectorData(collectorId, answerType, answerKeys)));
                    call.enqueue(new CustomCallback<Void>() {
                        @Override
                        public void failure(Call<Void> call, Throwable t) {
                            // Nothing to do.
                        }

                        @Override
                        public void response(Call<Void> call, Response<Void> response) {
                            // Nothing to do.
                        }
                    });
                }
            }
        }

        // The shown event is recorded for both Continue and Cancel, with or without answers.
        if (tracker != null) {
            tracker.recordEventWithParams(AnalyticsEvent.USER_INFO_COLLECTOR_SHOWN, answerParams);
        }
    }

    /**
     * An exact language match wins at once. Otherwise the last entry in the default language is
     * returned, or null. Entries that are null or have no language are skipped.
     */
    private InfoCollectorContent findContentForLanguage(List<InfoCollectorContent> contents, String language) {
        String defaultLanguage = Language.getDefaultLanguage().getLanguageCode();
        String targetLanguage = StringUtils.isNullOrEmpty(language) ? defaultLanguage : language;
        InfoCollectorContent defaultLangContent = null;

        if (contents != null && !contents.isEmpty()) {
            for (InfoCollectorContent content : contents) {

                if (content == null || StringUtils.isNullOrEmpty(content.getLang())) {
                    continue;
                }

                if (content.getLang().equalsIgnoreCase(targetLanguage)) {
                    return content;
                }
                if (content.getLang().equalsIgnoreCase(defaultLanguage)) {
                    defaultLangContent = content;
                }
            }
        }

        return defaultLangContent;
    }

    /**
     * Only the first question falls back to the built-in content. The follow-up question returns
     * null when nothing matches.
     */
    private InfoCollectorContent findContentOrDefault(List<InfoCollectorContent> collectorContent, String locale, String key) {
        InfoCollectorContent content = findContentForLanguage(collectorContent, locale);
        return key.equalsIgnoreCase("key") && content == null ? createDefaultContent() : content;
    }

    /**
     * Return the default content.
     */
    private InfoCollectorContent createDefaultContent() {
        List<UserAnswer> defaultAnswers = new ArrayList<>();
        defaultAnswers.add(new UserAnswer("For work", "motive-work"));
        defaultAnswers.add(new UserAnswer("Daily Conversation", "motive-daily"));
        defaultAnswers.add(new UserAnswer("Travel", "motive-travel"));
        defaultAnswers.add(new UserAnswer("Living abroad", "motive-abroad"));
        defaultAnswers.add(new UserAnswer("IELTS, TOEFL, TOEIC", "motive-IETLS_TOEFL_TOEIC"));
        defaultAnswers.add(new UserAnswer("Other", "motive-other"));
        return new InfoCollectorContent("en", "Why are you learning English?", "Check all that apply", defaultAnswers);
    }

    public interface UserInfoCollectionCompleteListener {
        void onCheckComplete();
    }

    /**
     * Result of resolveCollectorContent, holding the collector together with the content chosen
     * for the user's language.
     */
    class CollectorContentPair {
        final UserInfoCollector collector;
        final InfoCollectorContent content;

        CollectorContentPair(UserInfoCollector collector, InfoCollectorContent content) {
            this.collector = collector;
            this.content = content;
        }
    }
}
