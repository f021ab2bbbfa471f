package us.brinonex.elsa.screens.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.firebase.model.Content;
import us.brinonex.elsa.firebase.model.SurveyPopupModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;

/**
 * Decides whether to offer the survey popup and shows it in the device language from a
 * remote-config JSON model.
 */
public class SurveyPopupHandler {

    private final ScreenBase screen;
    private Preference preference;
    private SurveyPopupModel surveyModel;
    private AlertDialog dialog;

    private final AnalyticsTracker analyticsTracker;

    public SurveyPopupHandler(ScreenBase screen, AnalyticsTracker analyticsTracker) {
        this.screen = screen;
        this.analyticsTracker = analyticsTracker;
        this.preference = GlobalContext.get(GlobalContext.PREFS);
    }

    /**
     * All conditions must hold: no phone number submitted yet, not a guest or host user,
     * subscription in trial or expired, and survey content in the current language. A missing
     * profile counts as a regular user.
     */
    public boolean canShowSurvey() {
        if (preference == null) {
            return false;
        }

        UserProfileType userProfileType = null;
        if (preference.getUserProfile() != null) {
            userProfileType = preference.getUserProfile().getUserType();
        }

        boolean isRegularUser = userProfileType != UserProfileType.GUEST_USER && userProfileType != UserProfileType.HOST_USER;

        return !preference.hasUserSubmittedPhoneNumber()
                && isRegularUser
                && SubscriptionUtils.isSubscriptionInTrialOrExpired()
                && hasSurveyForLanguage();
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public void showSurveyPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(screen);
        View dialogView = View.inflate(screen, R.layout.dialog_survey, null);
        builder.setView(dialogView);
        dialog = builder.create();

        final EditText phoneNumberEditText = dialogView.findViewById(R.id.phone_number_edittext);
        TextView titleTextView = dialogView.findViewById(R.id.title);
        TextView messageTextView = dialogView.findViewById(R.id.message);
        Button okBtn = dialogView.findViewById(R.id.ok_button);
        TextView cancelBtn = dialogView.findViewById(R.id.cancel_button);

        String supportedLanguage = LocaleHelper.getLanguage(screen);

        // surveyModel is set only by canShowSurvey; without that call first this returns without
        // showing anything.
        if(surveyModel == null) {
            return;
        }

        // Only the "phone" answer type switches the field to a phone keypad; other types keep the
        // layout's input type.
        if(surveyModel.getAnswerType().equalsIgnoreCase("phone")) {
            phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        List<Content> content = surveyModel.getContent();
        if(ListUtils.isNullOrEmpty(content)) {
            return;
        }

        // The first content item whose language matches is used; with no match no listeners are
        // set and the dialog is never shown.
        for(Content item: content) {
            if(supportedLanguage.equalsIgnoreCase(item.getLanguage())) {
                titleTextView.setText(item.getTitle());
                messageTextView.setText(item.getMessage());
                phoneNumberEditText.setHint(item.getPlaceholder());

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertUtils.showShortToast(item.getSuccessMessage());
                        if (dialog != null) {
                            dialog.cancel();
                        }

                        // The field text is recorded as is, even when empty.
                        recordSurveySubmit(surveyModel.getAnswerType(), phoneNumberEditText.getText().toString());

                        if(preference != null) {
                            // Marks the number submitted so canShowSurvey returns false from then
                            // on.
                            preference.updateUserSubmittedPhoneNumber(true);
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                });

                if(analyticsTracker != null) {
                    // Sets the survey flag to true only when the popup is actually built for this
                    // language.
                    analyticsTracker.setUserProperty("abtest flag_survey", true);
                }

                // The transparent background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                if (!screen.isActivityClosed()) {
                    dialog.show();
                }
                break;
            }
        }
    }

    /**
     * Parses the survey JSON and reports whether a content entry matches the device language; the
     * parsed model is kept in surveyModel.
     */
    private boolean hasSurveyForLanguage() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // Without remote config, the built-in JSON is used.
        String survey = remoteConfig != null ? remoteConfig.getString("flag_survey")
                : "{\"answer_type\":\"phone\",\"content\":[{\"language\":\"vi\",\"title\":\"\u01afu \u0111\u00e3i \u0111\u1eb7c bi\u1ec7t\",\"message\":\"\u01afu \u0111\u00e3i \u0111\u1eb7c bi\u1ec7t ch\u1ec9 d\u00e0nh cho th\u00e0nh vi\u00ean m\u1edbi. Nh\u1eadn \u01b0u \u0111\u00e3i t\u1edbi 80% h\u1ecdc ph\u00ed. \u0110\u0103ng k\u00fd ngay \u0111\u1ec3 \u0111\u01b0\u1ee3c t\u01b0 v\u1ea5n qua \u0111i\u1ec7n tho\u1ea1i!\",\"placeholder\":\"Nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n\",\"success_message\":\"C\u00e1m \u01a1n b\u1ea1n \u0111\u00e3 \u0111\u0103ng k\u00fd. B\u1ed9 ph\u1eadn t\u01b0 v\u1ea5n c\u1ee7a Lumora s\u1ebd li\u00ean h\u1ec7 v\u1edbi b\u1ea1n trong th\u1eddi gian s\u1edbm nh\u1ea5t.\"}]}";

        String supportedLanguage = LocaleHelper.getLanguage(screen);

        try {
            surveyModel = GsonFactory.get().fromJson(survey, SurveyPopupModel.class);
            if(surveyModel != null) {
                List<Content> content = surveyModel.getContent();
                if (ListUtils.isNullOrEmpty(content)) {
                    return false;
                }

                for (Content item : content) {
                    if (supportedLanguage.equalsIgnoreCase(item.getLanguage())) {
                        return true;
                    }
                }
            }
        } catch (JsonSyntaxException ignored) {
        }

        // Every false outcome from parsing records the survey flag as false.
        if(analyticsTracker != null) {
            analyticsTracker.setUserProperty("abtest flag_survey", false);
        }

        return false;
    }

    /**
     * Sends the answer type and raw answer as event parameters; nothing is sent without a tracker.
     */
    private void recordSurveySubmit(String answerType, String answer) {
        if (analyticsTracker == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("Answer Type", answerType);
        map.put("Answer", answer);

        analyticsTracker.recordEventWithParams(AnalyticsEvent.SURVEY_SUBMIT, map);
    }
}
