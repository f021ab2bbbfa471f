package us.brinonex.elsa.screens.helper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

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
import us.brinonex.elsa.api.user.server.model.receive.AccountRegResult;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralFriend;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralInfo;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralUnlockedLesson;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppEnvMode;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.InviteFriendContent;
import us.brinonex.elsa.firebase.model.InviteFriendLessonListModel;
import us.brinonex.elsa.firebase.model.InviteFriendModel;
import us.brinonex.elsa.firebase.model.InviteFriendPaywallContent;
import us.brinonex.elsa.firebase.model.ReferralConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo;
import us.brinonex.elsa.prefs.model.ReferredUserAcceptanceStatus;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.home.InviteAFriendScreen;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

public class InviteFriendHelper {
    private Preference preference;
    private final ScreenBase screen;
    private final InviteFriendModel inviteModel;
    private final String displayLanguageCode;
    private InviteFriendContent content;
    private ReferralInfo referralInfo;
    private final InviteFriendLessonListModel lessonListModel;
    private final InviteFriendPaywallContent friendPaywallContent;
    private boolean fetching;
    private boolean referralPopupShowing;
    private boolean ftueD0Enabled;

    public InviteFriendHelper(ScreenBase screen, Preference preference) {
        this(screen, preference, LocaleHelper.getSelectedDisplayLanguageCode(screen));
    }

    public InviteFriendHelper(ScreenBase screen, Preference preference, String displayLanguageCode) {
        this.screen = screen;
        this.preference = preference;
        this.displayLanguageCode = displayLanguageCode;
        this.inviteModel = loadInviteFriendModel();
        // Uses the device display language through LocaleHelper, not the displayLanguageCode
        // argument. Only the paywall content below follows that argument.
        this.content = pickContent(inviteModel);
        // lessonListModel must be loaded before loadPaywallContent runs, because that method reads
        // the field and returns null while it is still unset.
        this.lessonListModel = loadLessonListModel();
        this.friendPaywallContent = loadPaywallContent();

        this.fetching = false;
        this.referralPopupShowing = false;

        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker != null) {
            // Both remote-config values go to analytics as raw strings, so the flags stay visible
            // even when their JSON fails to parse.
            tracker.setUserProperty("abtest flag_rocket", getKey());
            tracker.setUserProperty("abtest flag_invitefriend_lessonlist_v1", getLessonListFlag());
        }
    }

    private boolean hasUnshownStatus(List<ReferredUserAcceptanceStatus> statusList) {
        if (ListUtils.isNullOrEmpty(statusList)) {
            return false;
        }

        for (ReferredUserAcceptanceStatus status : statusList) {
            if (!status.isShown()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLockedLesson(List<ReferralUnlockedLesson> lessons) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (!ListUtils.isNullOrEmpty(lessons) && contentHolder != null) {
            for (ReferralUnlockedLesson lesson : lessons) {
                if (lesson == null) {
                    continue;
                }

                LocalLesson localLesson = contentHolder.getLessonFromUniqueId(lesson.getModuleId(), lesson.getLessonId());
                if (localLesson == null || !localLesson.isUnlocked()) {
                    return true;
                }
            }
        }
        return false;
    }

    private InviteFriendLessonListModel loadLessonListModel() {
        String flag = getLessonListFlag();

        if (!StringUtils.isNullOrEmpty(flag)) {
            try {
                return (InviteFriendLessonListModel) GsonFactory.fromJson(flag, InviteFriendLessonListModel.class);

            } catch (JsonSyntaxException ex) {
                return null;
            }
        }
        return null;
    }

    private void refreshReferralInfo(ReferralInfo info) {
        // Server data is applied only when either the generic invite model or the lesson-list
        // paywall content is available. Otherwise the response is dropped and nothing is
        // persisted.
        applyReferralInfo(info, isGenericModelEnabled() || hasContentLoaded());
    }

    void applyReferralInfo(ReferralInfo info, boolean shouldApplyReferralInfo) {
        if (shouldApplyReferralInfo && preference != null && info != null) {
            // This must run before preference.updateReferralInfo below. It compares the stored
            // info with the fresh server info, and once the stored copy is overwritten the
            // difference is lost.
            int newLessons = countNewLessons(preference.getReferralInfo(), info);

            //Updating current referral acceptance status. Max "5" status are kept at a time
            updateAcceptanceStatus(info);

            // The bottom highlight is switched on only when at least one new lesson was earned.
            // showReferralAcceptedPopup clears it again after the popup is shown.
            boolean shouldHighlightRefBottom = (newLessons > 0);
            // Rebuilt rather than stored as received, so that the highlight flag and the
            // new-lesson count computed here replace whatever the server sent.
            referralInfo = new ReferralInfo(info.getNumOfInvitesSend(), info.getNumOfFriendsAccepted(),
                    info.getNumOfNewFriends(), info.getReferralFriends(), info.getLessons(),
                    shouldHighlightRefBottom, newLessons, info.getCreditsWon(), info.getCreditsLeft());
            preference.updateReferralInfo(referralInfo);
            trackReferredFriends(referralInfo.getNumOfFriendsAccepted(), referralInfo.getCreditsWon());
        }
    }

    //Gives Friends paywall content matching current display language
    private InviteFriendPaywallContent loadPaywallContent() {
        if (lessonListModel == null) {
            return null;
        }

        String defaultLanguage = Language.getDefaultLanguage().getLanguageCode();
        InviteFriendPaywallContent defaultLanguageContent = null;

        if (!ListUtils.isNullOrEmpty(lessonListModel.getContents())) {
            for (InviteFriendPaywallContent content : lessonListModel.getContents()) {
                String language = content.getLanguage();
                if (StringUtils.isNullOrEmpty(language)) {
                    continue;
                }

                // An exact match on the display language returns at once. An entry in the default
                // language is only kept as a fallback, and a later default entry replaces an
                // earlier one.
                if (language.equalsIgnoreCase(displayLanguageCode)) {
                    return content;

                } else if (language.equalsIgnoreCase(defaultLanguage)) {
                    defaultLanguageContent = content;
                }
            }
        }
        // Null when no entry matches either the display language or the default language, or when
        // no contents are listed.
        return defaultLanguageContent;
    }

    private void trackReferralPopup(String eventType) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            Map<String, Object> props = new HashMap<>();
            props.put("Lessons Earned", getTotalLessonEarned());
            props.put("New Lessons Earned", getLatestLessonRewarded2());
            props.put("Friends Accepted", getTotalFriendsAccepted());
            props.put("New Friends Accepted", getNumOfNewFriends2());
            props.put("Referral Reward", eventType);
            analyticsTracker.recordEventWithParams(AnalyticsEvent.FRIEND_ACCEPTED_POPUP_SHOWN, props);
            analyticsTracker.setUserProperty("Referred Friends", getTotalFriendsAccepted());

            if (!StringUtils.isNullOrEmpty(eventType) && eventType.equalsIgnoreCase("credit")) {
                analyticsTracker.setUserProperty("Referred Friends Credits Earned", getCreditsWon2());
            }
        }
    }

    public void setFtueD0Enabled(boolean ftueD0Enabled) {
        this.ftueD0Enabled = ftueD0Enabled;
    }

    public String getExperimentFlag() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return remoteConfig != null ? remoteConfig.getString("flag_referral_experiment") : "";
    }

    /**
     * Null when the experiment flag is empty or is no referral config.
     */
    public ReferralConfig getReferralConfig() {
        Object config = GsonFactory.fromJson(getExperimentFlag(), ReferralConfig.class);
        return config instanceof ReferralConfig ? (ReferralConfig) config : null;
    }

    /**
     * The invite popup is offered when the experiment is on, the first-day flow is not, and the
     * user has not turned the popup off by leaving it often enough.
     */
    public boolean shouldShowInviteCallout() {
        return !ftueD0Enabled && getReferralConfig() != null && preference != null
                && !preference.getInviteFriendInfo().isDisabled();
    }

    public void onInvitePopupShown() {
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("Campaign", getRewardId());
            tracker.recordEventWithParams(AnalyticsEvent.INVITE_FRIEND_POPUP_SHOWN, params);
        }
    }

    public String getKey() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return remoteConfig != null ? remoteConfig.getString("invite_friend") : "";
    }

    private String getLessonListFlag() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return remoteConfig != null ? remoteConfig.getString("flag_invitefriend_lessonlist_v1") : "";
    }

    private int getCreditsLeft2() {
        return loadReferralInfo() != null ? loadReferralInfo().getCreditsLeft() : 0;
    }

    private int getCreditsWon2() {
        return loadReferralInfo() != null ? loadReferralInfo().getCreditsWon() : 0;
    }

    private InviteFriendModel loadInviteFriendModel() {
        String key = getKey();

        if (!StringUtils.isNullOrEmpty(key)) {
            try {
                return (InviteFriendModel) GsonFactory.fromJson(key, InviteFriendModel.class);

            } catch (JsonSyntaxException ex) {
                return null;
            }
        }
        return null;
    }

    private int getNumOfNewFriends2() {
        return loadReferralInfo() != null ? loadReferralInfo().getNumOfNewFriends() : 0;
    }

    private int getLatestLessonRewarded2() {
        return loadReferralInfo() != null ? loadReferralInfo().getLatestLessonRewarded() : 0;
    }

    private boolean hasUnshownReward() {
        // Re-reads preferences from the global context each time, replacing the instance given to
        // the constructor.
        preference = GlobalContext.get(GlobalContext.PREFS);

        if (!hasContentLoaded() || preference == null || preference.getReferralInfo() == null) {
            return false;
        }
        // Refreshes the cached referral info from preferences so the credits check below sees the
        // latest stored values.
        referralInfo = preference.getReferralInfo();

        //If referral activation status has been added to the list and if there's any unshown status,
        //return true otherwise false.
        return (hasUnshownStatus(preference.getReferralAcceptanceStatus()) &&
                (lessonListModel.isVoucher() || (loadReferralInfo() != null && loadReferralInfo().getCreditsLeft() > 0)));
    }

    private boolean hasContentLoaded() {
        return lessonListModel != null && friendPaywallContent != null;
    }

    private ReferralInfo loadReferralInfo() {
        // Lazy cache. Once set, it is only replaced by the assignments in this class, not by later
        // preference writes made elsewhere.
        if (referralInfo == null) {
            referralInfo = preference != null ? preference.getReferralInfo() : null;
        }
        return referralInfo;
    }

    private String getFriendName() {
        ReferralFriend friends = findLatestFriend(loadReferralInfo());
        return friends != null ? friends.getUserName() : "";
    }

    /**
     * The claim button is for credit-based rewards only. Voucher models never show it, nor does
     * zero credit.
     */
    public boolean canShowClaimButton() {
        return (lessonListModel != null &&
                friendPaywallContent != null &&
                !lessonListModel.isVoucher() &&
                getCreditsLeft2() > 0);
    }

    private void openInviteFriendScreen() {
        // Pro users are never taken anywhere from the popup button.
        if (!SubscriptionUtils.isElsaPro()) {
            ReferralInfo referralInfo = loadReferralInfo();
            if (referralInfo != null) {
                // Any referral lesson that is missing locally or still locked sends the user
                // through the content upgrade first. Otherwise the invite screen opens directly.
                if (hasLockedLesson(referralInfo.getLessons())) {
                    ScreenTransitionUtils.upgradeContentsAndMoveToInviteFriendScreen(screen);

                } else {
                    screen.startActivity(new Intent(screen, InviteAFriendScreen.class));
                }
            }
        }
    }

    private void showReferralAcceptedPopup() {
        if (referralInfo == null) {
            return;
        }

        boolean signUpReferralApplied = false;
        BranchReferralDLInfo branchReferralInfo = (preference != null) ? preference.getBranchReferralInfo() : null;
        if (branchReferralInfo != null && branchReferralInfo.isReferralActivated() && !branchReferralInfo.isReferralActivatedInfoShown()) {
            signUpReferralApplied = true;
            // Persisted at once, so the sign-up variant of the message appears only for the first
            // popup after activation.
            branchReferralInfo.setReferralActivatedInfoShown(true);
            preference.updateBranchReferralInfo(branchReferralInfo);
        }

        // Set before the dialog exists and cleared by the dismiss listener.
        // showFriendsReferralActivated uses it to avoid stacking popups.
        referralPopupShowing = true;

        final Dialog dialog = new Dialog(screen, R.style.Password_Dialog_No_Border);
        View view = View.inflate(screen, R.layout.referral_accepted_popup, null);

        TextView title = (TextView) view.findViewById(R.id.referral_accepted_title);
        String popupTitle = !StringUtils.isNullOrEmpty(content.getPopupTitleText())
                ? content.getPopupTitleText()
                : "Congratulations!";
        title.setText(popupTitle);

        int numOfLessonUnlocked = inviteModel.getRewardLessonCount();
        boolean isProUser = SubscriptionUtils.isElsaPro();

        //Resetting Referral status
        preference.setReferredUserAcceptanceStatus(new ArrayList<>());
        String message;

        //Text differs for pro users and for users who signed up through a referral link
        String friendName = getFriendName();
        if (isProUser) {
            // Pro users who signed up through a referral get no popup.
            if (signUpReferralApplied) {
                return;
            }
            message = content.getPopupMessageProText();
            if (StringUtils.isNullOrEmpty(message)) {
                message = "Your friend accepted your invite. Thanks to you - he will get <lesson_count> additional lessons for free!";
            }

        } else if (signUpReferralApplied) {
            message = content.getPopupMessageSignupText();
            if (StringUtils.isNullOrEmpty(message)) {
                message = "Thanks for accepting invite. You will get <lesson_count> additional lessons for free!";
            }

        } else {
            // Only the plain free-user case uses the server's latest reward count. The other cases
            // use the invite model's reward lesson count.
            numOfLessonUnlocked = referralInfo.getLatestLessonRewarded();
            message = content.getPopupMessageFreeText();
            if (StringUtils.isNullOrEmpty(message)) {
                message = "Your friend accepted your invite. You will get <lesson_count> additional lessons for free!";
            }
        }

        // Zero or negative counts fall back to 3. For example, a latest reward of 0 still reads "3
        // additional lessons".
        numOfLessonUnlocked = (numOfLessonUnlocked > 0) ? numOfLessonUnlocked : 3;
        // Placeholders are replaced in this order. A friend name that itself contains
        // "<lesson_count>" would also be replaced by the count.
        if (message.contains("<friend_name>")) {
            message = message.replace("<friend_name>", friendName);
        }

        if (message.contains("<lesson_count>")) {
            message = message.replace("<lesson_count>", String.valueOf(numOfLessonUnlocked));
        }

        TextView messageView = (TextView) view.findViewById(R.id.referral_accepted_message);
        messageView.setText(message);

        TextView okButton = (TextView) view.findViewById(R.id.referral_accepted_ok_button);

        String buttonText = isProUser ? content.getPopupButtonProText() : content.getPopupButtonFreeText();
        if (StringUtils.isNullOrEmpty(buttonText)) {
            buttonText = screen.getString(R.string.ok);
        }
        okButton.setText(buttonText);

        okButton.setOnClickListener(view1 -> {
            dialog.cancel();
            openInviteFriendScreen();
        });

        dialog.setContentView(view);
        // Outside touches cannot close this popup, so the button is the way to reach the invite
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialogInterface -> referralPopupShowing = false);
        dialog.show();
        trackReferralPopup("free_lessons");

        //Resetting landing bottom highlight flag
        referralInfo = new ReferralInfo(referralInfo.getNumOfInvitesSend(), referralInfo.getNumOfFriendsAccepted(), referralInfo.getNumOfNewFriends(),
                referralInfo.getReferralFriends(), referralInfo.getLessons(), false, 0, referralInfo.getCreditsWon(), referralInfo.getCreditsLeft());

        if (preference != null) {
            preference.updateReferralInfo(referralInfo);
        }
    }

    public void doStatusCheck() {
        fetchReferralInfo(null);
    }

    /**
     * Shows a non-cancelable progress dialog that is closed only by one of the callback methods.
     */
    public void fetchAndCheckForCreditReferrals(final String type) {
        final CustomProgressDialog progress = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.loading));
        progress.setCancelable(false);
        progress.show();
        fetchReferralInfo(new StatusCallback() {
            @Override
            public void onFailure() {
                // The callbacks may arrive after the screen has closed. Touching the dialog then
                // is skipped.
                if (screen.isActivityClosed()) {
                    return;
                }

                //Closing progress dialog
                if (progress.isShowing()) {
                    progress.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (screen.isActivityClosed()) {
                    return;
                }

                //Closing progress dialog
                if (progress.isShowing()) {
                    progress.cancel();
                }

                //If referral activation status has been added to the list and if there's any unshown status.
                if (hasUnshownReward()) {
                    // The type is passed on, and a non-empty value is used as the user id to
                    // congratulate.
                    showRewardCongratulations(type);
                }

            }
        });
    }

    public InviteFriendContent getContent() {
        if (content == null) {
            // Retried lazily because the model is fixed at construction but content may have been
            // null.
            content = pickContent(inviteModel);
        }
        return content;
    }

    public InviteFriendPaywallContent getFriendPaywallContent() {
        return friendPaywallContent;
    }

    public InviteFriendLessonListModel getLessonListModel() {
        return lessonListModel;
    }

    public String getRewardId() {
        return (inviteModel != null && !StringUtils.isNullOrEmpty(inviteModel.getRewardId()))
                ? inviteModel.getRewardId()
                : "free_3_lessons";
    }

    public int getTotalFriendsAccepted() {
        return loadReferralInfo() != null ? loadReferralInfo().getNumOfFriendsAccepted() : 0;
    }

    public int getTotalLessonEarned() {
        List<ReferralUnlockedLesson> lessons = loadReferralInfo() != null ? loadReferralInfo().getLessons() : null;
        // Counts every listed lesson, including null entries and entries with zero ids.
        return ListUtils.isNullOrEmpty(lessons) ? 0 : lessons.size();
    }

    public int getUnPlayedLessonCount(boolean ignoreProUsers) {
        if (ignoreProUsers && SubscriptionUtils.isElsaPro()) {
            return 0;
        }

        int result = 0;
        ReferralInfo referralInfo = loadReferralInfo();
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder != null && referralInfo != null && !ListUtils.isNullOrEmpty(referralInfo.getLessons())) {
            for (ReferralUnlockedLesson lesson : referralInfo.getLessons()) {
                LocalLesson localLesson = contentHolder.getLessonFromUniqueId(lesson.getModuleId(), lesson.getLessonId());
                // Lessons not found locally are not counted as unplayed.
                if (localLesson != null && !localLesson.isPlayed()) {
                    result++;
                }
            }
        }
        return result;
    }

    public boolean highlightReferral() {
        return (isGenericModelEnabled() && preference != null && preference.getReferralInfo() != null && preference.getReferralInfo().highlightReferrals());
    }

    public boolean isGenericModelEnabled() {
        // Requires the parsed model, content for the display or default language, and a non-empty
        // reward id.
        return (inviteModel != null && getContent() != null && !StringUtils.isNullOrEmpty(inviteModel.getRewardId()));
    }

    public boolean isReferralPopupShowing() {
        return referralPopupShowing;
    }

    public BranchReferralDLInfo onSignUp(AccountRegResult accountRegResult) {
        if (accountRegResult != null && preference != null && !StringUtils.isNullOrEmpty(accountRegResult.getReferredBy())) {
            BranchReferralDLInfo referralInfo = preference.getBranchReferralInfo();
            // The sign-up counts as a referral only when the stored deep-link referrer matches the
            // account's referrer, ignoring case.
            if (referralInfo != null && !StringUtils.isNullOrEmpty(referralInfo.getUserId()) && referralInfo.getUserId().equalsIgnoreCase(accountRegResult.getReferredBy())) {
                referralInfo.setReferralActivated(true);
                // Reset to unshown so the next referral popup shows the sign-up message once.
                referralInfo.setReferralActivatedInfoShown(false);
                // The stored reward is kept when the server sends none.
                if (!StringUtils.isNullOrEmpty(accountRegResult.getReward())) {
                    referralInfo.setReward(accountRegResult.getReward());
                }
                preference.updateBranchReferralInfo(referralInfo);
                return referralInfo;
            }
        }
        return null;
    }

    public void showFriendsReferralActivated() {
        if (!referralPopupShowing) {
            // The lesson-based popup takes priority. The credit or voucher congratulation is tried
            // only when no highlight is pending.
            if (highlightReferral()) {
                showReferralAcceptedPopup();

            } else if (hasUnshownReward()) {
                showRewardCongratulations("");
            }
        }
    }

    private int countNewLessons(ReferralInfo oldInfo, ReferralInfo newInfo) {
        int result = 0;
        List<ReferralUnlockedLesson> lessons = (newInfo != null)
                ? newInfo.getLessons() : new ArrayList<>();

        if (!ListUtils.isNullOrEmpty(lessons)) {
            for (ReferralUnlockedLesson lesson : lessons) {
                if (lesson == null) {
                    continue;
                }
                // Only lessons flagged latest with both ids non-zero count. Zero ids mark
                // placeholder entries.
                if (lesson.isLatest() && isSetId(lesson.getModuleId()) && isSetId(lesson.getLessonId())) {
                    result++;
                }
            }
        }

        // Used only when nothing is flagged latest and the old info had lessons.
        if (result == 0 && oldInfo != null && !ListUtils.isNullOrEmpty(oldInfo.getLessons())) {
            //No lesson flagged as latest: count the difference between old and new referral info
            result = countLessonDifference(oldInfo.getLessons(), lessons);
        }
        return result;
    }

    private ReferralFriend findLatestFriend(ReferralInfo info) {
        ReferralFriend latestFriend = null;
        if (info != null && !ListUtils.isNullOrEmpty(info.getReferralFriends())) {
            for (ReferralFriend friend : info.getReferralFriends()) {
                if (StringUtils.isNullOrEmpty(friend.getUserName())) {
                    continue;
                }
                // A friend flagged latest wins at once, even if marked as referrer. Otherwise the
                // first non-referrer with a name is used.
                if (friend.isLatest()) {
                    latestFriend = friend;
                    break;
                }

                if (!friend.isReferrer() && latestFriend == null) {
                    latestFriend = friend;
                }
            }
        }
        return latestFriend;
    }

    private void updateAcceptanceStatus(ReferralInfo info) {
        List<ReferredUserAcceptanceStatus> statusList, updatedList;

        if (info == null || lessonListModel == null || info.getReferralFriends() == null) {
            return;
        }

        statusList = preference.getReferralAcceptanceStatus();
        // Reuses the stored list instance when present, so the additions below modify it in place
        // before it is saved.
        updatedList = ListUtils.isNullOrEmpty(statusList) ? new ArrayList<>() : statusList;

        // Called only after applyReferralInfo has checked that info is non-null. A missing
        // referral-friends list returns early above.
        for (ReferralFriend friend : info.getReferralFriends()) {
            if (StringUtils.isNullOrEmpty(friend.getUserName())) {
                continue;
            }

            //Adding new non-referrer status to list as not yet shown
            if (friend.isLatest() && !friend.isReferrer() && isNotInAcceptanceList(updatedList, friend.getUserId())) {
                updatedList.add(new ReferredUserAcceptanceStatus(friend.getUserId(), false));
            }
        }

        // Keeps at most 5 statuses, dropping the oldest from the front. For example, with 7
        // entries the first 2 are removed.
        if (updatedList.size() > 5) {
            while (updatedList.size() > 5) {
                updatedList.remove(0);
            }
        }
        preference.setReferredUserAcceptanceStatus(updatedList);
    }

    private InviteFriendContent pickContent(InviteFriendModel model) {
        if (model == null) {
            return null;
        }

        String selectedDisplayLanguage = LocaleHelper.getSelectedDisplayLanguageCode(screen);
        String defaultLanguage = Language.getDefaultLanguage().getLanguageCode();
        InviteFriendContent defaultLanguageContent = null;

        if (!ListUtils.isNullOrEmpty(model.getContents())) {
            for (InviteFriendContent content : model.getContents()) {
                String language = content.getLang();

                if (StringUtils.isNullOrEmpty(language)) {
                    continue;
                }

                // The same selection rule as loadPaywallContent: an exact language match wins, and
                // the default language is a fallback.
                if (language.equalsIgnoreCase(selectedDisplayLanguage)) {
                    return content;
                } else if (language.equalsIgnoreCase(defaultLanguage)) {
                    defaultLanguageContent = content;
                }
            }
        }

        return defaultLanguageContent;
    }

    private void showRewardCongratulations(String type) {
        String firstUnshownUserId, buttonText;

        // An empty type picks the first unshown stored status. Any other type is treated as a user
        // id.
        firstUnshownUserId = StringUtils.isNullOrEmpty(type) ? findFirstUnshownUserId(preference.getReferralAcceptanceStatus()) : type;
        final ReferralFriend result = findFriendById(firstUnshownUserId);
        if (hasContentLoaded() && result != null) {
            // The status is marked shown before the dialog appears, so the same friend is not
            // congratulated twice even if the popup is dismissed at once.
            markStatusShown(firstUnshownUserId, preference.getReferralAcceptanceStatus());
        } else {
            return;
        }

        referralPopupShowing = true;
        final boolean showBuyElsaProButton = !SubscriptionUtils.isElsaPro();

        final Dialog dialog = new Dialog(screen, R.style.Password_Dialog_No_Border);
        View view = View.inflate(screen, R.layout.dialog_reward_congratulations, null);

        TextView congratulationsTitle = (TextView) view.findViewById(R.id.congratulations_title);
        TextView congratulationsBody = (TextView) view.findViewById(R.id.reward_message);
        TextView learnNow = (TextView) view.findViewById(R.id.reward_button);

        if (!StringUtils.isNullOrEmpty(friendPaywallContent.getPopupTitleText())) {
            congratulationsTitle.setText(friendPaywallContent.getPopupTitleText());
        }

        if (!StringUtils.isNullOrEmpty(friendPaywallContent.getPopupMessageText())) {
            String message = friendPaywallContent.getPopupMessageText();
            String friendName = !StringUtils.isNullOrEmpty(result.getUserName()) ? result.getUserName() : "";

            if (message.contains("<friend_name>")) {
                message = message.replace("<friend_name>", friendName);
            }

            congratulationsBody.setText(message);
        }

        if (!StringUtils.isNullOrEmpty(friendPaywallContent.getPopupButtonText())) {
            // Users who already have Pro see OK instead of the purchase text, and their click only
            // closes the dialog.
            buttonText = showBuyElsaProButton ? friendPaywallContent.getPopupButtonText() : screen.getString(R.string.ok);
            learnNow.setText(buttonText);
        }

        learnNow.setOnClickListener(view1 -> {
            if (showBuyElsaProButton) {
                // Voucher rewards are claimed by email. Credit rewards open the next claimable
                // lesson, and the click does nothing extra when there is none.
                if (lessonListModel.isVoucher()) {
                    AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                    if (analyticsTracker != null) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("Reward", "Pro Time Email Send");
                        analyticsTracker.recordEventWithParams(AnalyticsEvent.CLAIM_REWARD, props);
                    }
                    sendClaimEmail(friendPaywallContent.getEmailSubject(), friendPaywallContent.getEmailBody());

                } else {
                    //Open lesson list to claim the next claimable lesson
                    ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
                    if (contentHolder != null) {
                        ContentHolder.LessonModuleMap map = contentHolder.getNextClaimableLessonModuleMap();
                        if (map != null) {
                            ScreenTransitionUtils.moveToLessonListToClaimSubmodule(screen, map.getLocalLesson(), map.getModule());
                        }
                    }
                }
            }

            //Closing the popup
            dialog.cancel();
        });

        dialog.setContentView(view);
        // Unlike the acceptance popup, this one closes when touched outside, and the dismiss
        // listener still clears the showing flag.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                referralPopupShowing = false;
            }
        });
        dialog.show();
        trackReferralPopup("credit");
    }

    private void fetchReferralInfo(final StatusCallback callback) {
        // While one request is pending, a second call returns without sending a request.
        if (fetching) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        fetching = true;

        //Getting User referral data from Server
        UserServerClientConfig.getUserServerInterface().getReferralInfo().enqueue(new CustomCallback<ReferralInfo>() {
            @Override
            public void response(Call<ReferralInfo> call, Response<ReferralInfo> response) {
                // Cleared before handling the result, so a callback may start a new fetch.
                fetching = false;
                if (response.isSuccessful()) {
                    // Only successful responses update state. onFinish still runs for unsuccessful
                    // HTTP responses, so the caller closes its dialog either way.
                    refreshReferralInfo(response.body());
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void failure(Call<ReferralInfo> call, Throwable t) {
                fetching = false;
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private ReferralFriend findFriendById(String userId) {
        ReferralInfo referralInfo = loadReferralInfo();
        if (StringUtils.isNullOrEmpty(userId) || referralInfo == null || ListUtils.isNullOrEmpty(referralInfo.getReferralFriends())) {
            return null;
        }

        for (ReferralFriend friend : referralInfo.getReferralFriends()) {
            // Exact, case-sensitive id match, unlike markStatusShown, which ignores case.
            if (StringUtils.equals(friend.getUserId(), userId)) {
                return friend;
            }
        }
        return null;
    }

    private String findFirstUnshownUserId(List<ReferredUserAcceptanceStatus> statusList) {
        if (ListUtils.isNullOrEmpty(statusList)) {
            // An empty id makes findFriendById return null, and no popup is shown.
            return "";
        }

        for (ReferredUserAcceptanceStatus status : statusList) {
            if (!status.isShown()) {
                return status.getUserId();
            }
        }
        return "";
    }

    private void markStatusShown(String userId, List<ReferredUserAcceptanceStatus> statusList) {
        if (ListUtils.isNullOrEmpty(statusList) || preference == null) {
            return;
        }

        int itemPosition = -1;
        for (ReferredUserAcceptanceStatus status : statusList) {
            if (status.getUserId().equalsIgnoreCase(userId)) {
                // Stores the position of the first matching status so that only this entry is
                // replaced.
                itemPosition = statusList.indexOf(status);
                break;
            }
        }

        if (itemPosition != -1) {
            // The entry is replaced with a new shown status rather than changed in place, then the
            // whole list is saved.
            statusList.set(itemPosition, new ReferredUserAcceptanceStatus(userId, true));
            preference.setReferredUserAcceptanceStatus(statusList);
        }
    }

    private void sendClaimEmail(final String emailSubject, final String msgBody) {
        UserProfile userProfile = (GlobalContext.get(GlobalContext.PREFS) != null) ? GlobalContext.get(GlobalContext.PREFS).getUserProfile() : null;
        String userId = (userProfile != null) ? userProfile.getUserId() : "";

        //Body
        StringBuilder body = new StringBuilder();
        body.append("Hi ELSA Team,").append("\n\n");

        if (!StringUtils.isNullOrEmpty(userId)) {
            body.append("My User ID: ").append(userId).append("\n\n");
        }

        // Default body text when the remote content gives none. The user id line is added only
        // when known.
        String message = StringUtils.isNullOrEmpty(msgBody) ? "Please give me 7 Days FREE ELSA PRO access!" : msgBody;
        body.append(message).append("\n\n");
        body.append("Thank you!");

        //Email
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Uses a mailto URI with SENDTO so that only email apps handle the intent.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});

        //Subject
        String subject = StringUtils.isNullOrEmpty(emailSubject) ? "7 Days of ELSA PRO" : emailSubject;
        // Non-production builds tag the subject. For example, "7 Days of ELSA PRO" becomes "7 Days
        // of ELSA PRO [Dev Testing]".
        subject = AppConfig.APP_ENV_MODE == AppEnvMode.PROD ? subject : subject + " [Dev Testing]";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        intent.putExtra(Intent.EXTRA_TEXT, body.toString());

        try {
            screen.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // A device with no app able to handle the chooser intent gets a toast instead of a
            // crash.
            AlertUtils.showToast("There are no email clients installed.");
        }
    }

    private void trackReferredFriends(int friendsAccepted, int creditsWon) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            analyticsTracker.setUserProperty("Referred Friends", friendsAccepted);
            analyticsTracker.setUserProperty("Referred Friends Credits Earned", creditsWon);
        }
    }

    private boolean isNotInAcceptanceList(List<ReferredUserAcceptanceStatus> updatedList, String userId) {
        if (StringUtils.isNullOrEmpty(userId)) {
            return false;
        }

        for (ReferredUserAcceptanceStatus status : updatedList) {
            // A stored id counts as present when it contains the given id as a substring, not only
            // when it is equal.
            if (status.getUserId().contains(userId)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSetId(String id) {
        return !StringUtils.isNullOrEmpty(id) && !"0".equals(id);
    }

    private int countLessonDifference(List<ReferralUnlockedLesson> oldList, List<ReferralUnlockedLesson> newList) {
        int oldLessons = 0;
        if (oldList != null) {
            for (ReferralUnlockedLesson lesson : oldList) {
                if (isSetId(lesson.getModuleId()) && isSetId(lesson.getLessonId())) {
                    oldLessons++;
                }
            }
        }

        int newLessons = 0;
        if (newList != null) {
            for (ReferralUnlockedLesson lesson : newList) {
                if (isSetId(lesson.getModuleId()) && isSetId(lesson.getLessonId())) {
                    newLessons++;
                }
            }
        }

        // An empty or missing old list counts every valid new lesson, and an empty new list counts
        // zero.
        if (ListUtils.isNullOrEmpty(oldList) && !ListUtils.isNullOrEmpty(newList)) {
            return newLessons;

        } else if (ListUtils.isNullOrEmpty(newList)) {
            return 0;
        }

        // For example, 2 valid old lessons and 5 valid new ones give 3. Fewer new lessons give a
        // negative result, which counts as no new lessons.
        return (newLessons - oldLessons);
    }

    boolean hasPendingReferral() {
        // True when either the lesson popup or a credit or voucher congratulation is waiting.
        return highlightReferral() || hasUnshownReward();
    }

    interface StatusCallback {
        void onFailure();

        void onFinish();
    }
}
