package us.brinonex.elsa.screens.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.config.AppEnvMode;
import us.brinonex.elsa.config.ServerConnectionConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.PaidReferralHelper;
import us.brinonex.elsa.screens.helper.ProfilePicHandler;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.login.LogoutHelper;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.settings.UserProfileScreenActivity;
import us.brinonex.elsa.screens.settings.SharingAndSettingsActivity;
import us.brinonex.elsa.screens.settings.LearningAndSoundSettingsScreenActivity;
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils;
import us.brinonex.elsa.user.FacebookUserProfile;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

public class UserProfileScreen {
    /**
     * Request code used when starting the edit profile screen for a result.
     */
    public static final int EDIT_PROFILE_ACTIVITY_REQUEST_CODE = 1;

    private final ScreenBase screen;
    private final View rootView;
    private final AnalyticsTracker analyticsTracker;
    private final ProfilePicHandler profilePicHandler;
    private ImageView profilePictureView;
    private UserProfile userProfile;
    private boolean hasUserType;
    private TextView logoutButton;
    private TextView upgradeToProButton;
    private TextView freeButton;
    private TextView accountFreeName;
    private LogoutHelper logoutHelper;
    private LinearLayout freeProButtonLayout;

    public UserProfileScreen(ScreenBase screen, View rootView, AnalyticsTracker analyticsTracker) {
        this.screen = screen;
        this.rootView = rootView;
        this.analyticsTracker = analyticsTracker;
        profilePicHandler = new ProfilePicHandler(screen);
    }

    public void initViews() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        logoutHelper = new LogoutHelper(screen);
        // Profile name handling below is skipped entirely when the profile or its type is missing.
        hasUserType = userProfile != null && userProfile.getUserType() != null;
        profilePictureView = (ImageView) this.rootView.findViewById(R.id.profile_picture_imageview);
        loadProfilePicture();

        TextView profileName = (TextView) rootView.findViewById(R.id.profile_name);
        if (hasUserType) {
            if (userProfile.getUserType() == UserProfileType.FACEBOOK_USER) {
                // A Facebook user without a stored username falls back to the Facebook name and
                // sends it to the server, so later launches find it stored.
                if (StringUtils.isNullOrEmpty(userProfile.getUsername())) {
                    FacebookUserProfile facebookUserProfile = GlobalContext.get(GlobalContext.PREFS).getFacebookUserProfile();
                    profileName.setVisibility(!StringUtils.isNullOrEmpty(facebookUserProfile.getFacebookName()) ? View.VISIBLE : View.GONE);
                    if (!StringUtils.isNullOrEmpty(facebookUserProfile.getFacebookName())) {
                        profileName.setText(facebookUserProfile.getFacebookName());
                        updateUsernameRemotely(facebookUserProfile.getFacebookName());
                    }
                } else {
                    profileName.setText(userProfile.getUsername());
                }
            } else {
                // For other user types the name row is hidden when there is no username.
                profileName.setVisibility(!StringUtils.isNullOrEmpty(userProfile.getUsername()) ? View.VISIBLE : View.GONE);
                if (!StringUtils.isNullOrEmpty(userProfile.getUsername())) {
                    profileName.setText(userProfile.getUsername());
                }
            }
        }

        logoutButton = (TextView) rootView.findViewById(R.id.logout);
        freeButton = (TextView) rootView.findViewById(R.id.free_button);
        accountFreeName = (TextView) rootView.findViewById(R.id.tv_acc_free_name);
        upgradeToProButton = (TextView) rootView.findViewById(R.id.upgade_to_pro_button);
        freeProButtonLayout = rootView.findViewById(R.id.free_pro_button_layout);

        // Must run after the button views are looked up, since it changes all of them.
        updateButtonStates();

        RelativeLayout editProfile = (RelativeLayout) rootView.findViewById(R.id.edit_profile_layout);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.startActivityForResult(new Intent(screen, UserProfileScreenActivity.class), EDIT_PROFILE_ACTIVITY_REQUEST_CODE);
            }
        });
        RelativeLayout learningAndSoundSettings
                = (RelativeLayout) rootView.findViewById(R.id.learning_and_sound_settings_layout);
        learningAndSoundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.startActivity(new Intent(screen, LearningAndSoundSettingsScreenActivity.class));
            }
        });

        final ImageView divisionLine2 = rootView.findViewById(R.id.division_line_2);
        final TextView tvReferral = rootView.findViewById(R.id.tv_referral);
        final RelativeLayout rlReferral = rootView.findViewById(R.id.rl_referral);
        final PaidReferralHelper paidReferralHelper = new PaidReferralHelper(screen);
        // The referral row and its divider are shown or hidden together; the click listener is
        // still attached in both cases.
        if (paidReferralHelper.isEnabled()) {
            rlReferral.setVisibility(View.VISIBLE);
            divisionLine2.setVisibility(View.VISIBLE);
            tvReferral.setText(StringUtils.getPRFormattedString(screen.getResources().getString(R.string.referral_get),
                    paidReferralHelper.getReferrerReward(), paidReferralHelper.getFriendsReward()));
        } else {
            rlReferral.setVisibility(View.GONE);
            divisionLine2.setVisibility(View.GONE);
        }
        rlReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String referrerReward = paidReferralHelper.getReferrerReward();
                String friendsReward = paidReferralHelper.getFriendsReward();
                // The referral screen is opened even when no tracker was supplied.
                if (analyticsTracker != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Button Pressed", "Get");
                    params.put("Referrer Reward", referrerReward);
                    params.put("Friends Reward", friendsReward);
                    analyticsTracker.recordEventWithParams(AnalyticsEvent.PAID_REFERRAL_BUTTON_PRESS, params);
                }

                Intent intent = new Intent(screen, PaidReferralScreenActivity.class);
                intent.putExtra("pr.friends.offer", friendsReward);
                intent.putExtra("pr.referrer.offer", referrerReward);
                screen.startActivity(intent);
            }
        });

        RelativeLayout feedbackAndSharing = (RelativeLayout) rootView.findViewById(R.id.feedback_and_sharing_layout);
        feedbackAndSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.startActivity(new Intent(screen, SharingAndSettingsActivity.class));
            }
        });

        RelativeLayout notifications = (RelativeLayout) rootView.findViewById(R.id.notifications_layout);
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppSettings(screen);
            }
        });

        // Terms of service
        RelativeLayout tosLayout = rootView.findViewById(R.id.terms_layout);
        tosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(screen, ActivityWebView.class);
                intent.putExtra("url.address.key", "https://speakapp.example/terms");
                screen.startActivity(intent);
            }
        });

        // Privacy policy
        RelativeLayout policyLayout = rootView.findViewById(R.id.policy_layout);
        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(screen, ActivityWebView.class);
                intent.putExtra("url.address.key", "https://speakapp.example/privacy");
                screen.startActivity(intent);
            }
        });

        RelativeLayout dictionaryUrlLayout = rootView.findViewById(R.id.dictionary_url_layout);
        dictionaryUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUrlDialog("stag.dictionary.url");
            }
        });

        RelativeLayout socketUrlLayout = rootView.findViewById(R.id.socket_url_layout);
        socketUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUrlDialog("stag.socket.url");
            }
        });

        RelativeLayout userServerUrlLayout = rootView.findViewById(R.id.user_server_url_layout);
        userServerUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUrlDialog("stag.user.url");
            }
        });

        RelativeLayout contentServerUrlLayout = rootView.findViewById(R.id.content_server_url_layout);
        contentServerUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUrlDialog("stag.content.url");
            }
        });

        // URL edit rows and their dividers are hidden together when editing is switched off in the
        // build config.
        if (!ServerConnectionConfig.isURLEditEnabled) {
            dictionaryUrlLayout.setVisibility(View.GONE);
            socketUrlLayout.setVisibility(View.GONE);
            userServerUrlLayout.setVisibility(View.GONE);
            contentServerUrlLayout.setVisibility(View.GONE);

            rootView.findViewById(R.id.division_line_7).setVisibility(View.GONE);
            rootView.findViewById(R.id.division_line_8).setVisibility(View.GONE);
            rootView.findViewById(R.id.division_line_9).setVisibility(View.GONE);
            rootView.findViewById(R.id.division_line_10).setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the picture and account buttons, for example after returning from the edit profile
     * screen.
     */
    public void updateScreen() {
        loadProfilePicture();
        updateButtonStates();
    }

    private void showChangeUrlDialog(final String urlKey) {
        final Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // URL overrides are never offered in production, and nothing is shown if preferences are
        // not yet available.
        if (AppConfig.APP_ENV_MODE == AppEnvMode.PROD || preference == null) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(screen, R.style.AppCompatAlertDialogStyle);
        final String label;
        String url = "";
        View layout = View.inflate(screen, R.layout.change_url_layout, null);
        TextView title = layout.findViewById(R.id.title);
        final EditText changeUrlText = layout.findViewById(R.id.change_url);

        if (urlKey.contentEquals("stag.dictionary.url")) {
            title.setText("Change Dictionary Url");
            url = preference.getStagUrl("stag.dictionary.url");
            if (StringUtils.isNullOrEmpty(url)) {
                url = AppConfig.APP_ENV_MODE.getSpeechServerUrl();
            }
            label = "Dictionary ";
        } else if (urlKey.contentEquals("stag.socket.url")) {
            title.setText("Change Speech Server Url");
            url = preference.getStagUrl("stag.socket.url");
            if (StringUtils.isNullOrEmpty(url)) {
                url = AppConfig.APP_ENV_MODE.getWebSocketUrl();
            }
            label = "Speech Server ";
        } else if (urlKey.contentEquals("stag.user.url")) {
            title.setText("Change User Server Url");
            url = preference.getStagUrl("stag.user.url");
            if (StringUtils.isNullOrEmpty(url)) {
                url = AppConfig.APP_ENV_MODE.getUserServerUrl();
            }
            label = "User Server ";
        } else if (urlKey.contentEquals("stag.content.url")) {
            title.setText("Change Content Server Url");
            url = preference.getStagUrl("stag.content.url");
            if (StringUtils.isNullOrEmpty(url)) {
                url = AppConfig.APP_ENV_MODE.getContentServerUrl();
            }
            label = "Content Server ";
        } else {
            // An unknown key gets an empty label and an empty field, but saving still writes the
            // typed value under that key.
            label = "";
        }
        // url stays non-null on every branch here because an empty stored value falls back to the
        // default, so length() below cannot fail on a null.
        changeUrlText.setText(url);
        changeUrlText.setSelection(url.length());
        alert.setView(layout);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty entry is saved as-is; the toast reports it as a reset to the default,
                // matching the fallback to the environment URL when the stored value is empty.
                String newUrl = changeUrlText.getText().toString().trim();
                AlertUtils.showToast(StringUtils.isNullOrEmpty(newUrl) ? "Url reset to default" : label + "url changed to latest");
                preference.setStagURL(urlKey, newUrl);
                dialog.cancel();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // Only the Ok and Cancel buttons close the dialog; tapping outside or pressing back does
        // not.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Only the username field is sent; all other fields are null. The local profile is updated
     * only on success, and failures are ignored, so the next launch tries again.
     */
    private void updateUsernameRemotely(String username) {
        UserServerClientInterface userServerClientInterface = UserServerClientConfig.getUserServerInterface();

        // A new Preference is used in the callback instead of the global one, and the profile is
        // re-read at response time rather than reusing the one from initViews().
        final Preference preference = new Preference(screen);
        AccountUpgradeBody body = new AccountUpgradeBody(username, null, null, null, null, null,
                null, null, null, null, null, null, null, null);

        Call<AccountUpgradeResult> accountUpgradeCall = userServerClientInterface.accountUpgradeCall(body);
        accountUpgradeCall.enqueue(new CustomCallback<AccountUpgradeResult>() {
            @Override
            public void response(Call<AccountUpgradeResult> call, Response<AccountUpgradeResult> response) {
                if (response.isSuccessful()) {
                    UserProfile profile = preference.getUserProfile();
                    profile.setUsername(username);
                    preference.updateUserProfile(profile);
                }
            }

            @Override
            public void failure(Call<AccountUpgradeResult> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the upgrade-to-Pro layout used for free users and users with no current subscription.
     */
    private void showProUpgradeState() {
        accountFreeName.setVisibility(View.VISIBLE);
        freeButton.setVisibility(View.GONE);
        // A zero width with weight 1 lets the Pro button take the whole row while the free button
        // is gone.
        upgradeToProButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        // The free button's look is reset even while hidden, so it does not keep the
        // account-button style if shown again later.
        freeButton.setText(R.string.free);
        freeButton.setTextColor(screen.getResources().getColor(R.color.black));
        freeButton.setBackgroundResource(R.drawable.free_button_box);

        upgradeToProButton.setText(R.string.get_elsa_pro);
        upgradeToProButton.setTextSize(20);
        upgradeToProButton.setTextColor(screen.getResources().getColor(R.color.white));
        upgradeToProButton.setBackgroundResource(R.drawable.selector_button_unlock_pro);

        freeProButtonLayout.setVisibility(View.VISIBLE);
    }

    private void updateButtonStates() {
        final boolean isUserLoggedOut;
        final boolean isAdminUser;
        final boolean isShowCreateAnAccountButton;
        // The layout is made visible first because an earlier call may have hidden it for a paying
        // user; this method runs again from updateScreen().
        freeProButtonLayout.setVisibility(View.VISIBLE);

        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // With no preferences, the user is treated as logged in and not a host user, so the
        // account buttons are not shown.
        isUserLoggedOut = preference != null && !preference.getUserSessionInfo().isUserLoggedIn();
        isAdminUser = preference != null && preference.getUserProfile() != null && preference.getUserProfile().getUserType() == UserProfileType.HOST_USER;
        // Host users are shown the same sign-up options as logged-out users.
        isShowCreateAnAccountButton = isUserLoggedOut || isAdminUser;

        if (isShowCreateAnAccountButton) {
            accountFreeName.setVisibility(View.GONE);
            freeButton.setText(R.string.i_have_an_account);
            freeButton.setTextColor(screen.getResources().getColorStateList(R.color.white));
            freeButton.setBackgroundResource(R.drawable.have_an_account_box_bg);

            upgradeToProButton.setText(R.string.signup_button_text);
            upgradeToProButton.setTextColor(screen.getResources().getColorStateList(R.color.white));
            upgradeToProButton.setBackgroundResource(R.drawable.sign_up_box_bg);
        }

        // Display current plan
        if (!isUserLoggedOut) {
            List<Subscription> availableSubscriptions = preference == null ? null : preference.getAvailableSubscriptions();
            if (availableSubscriptions != null && !availableSubscriptions.isEmpty()) {
                accountFreeName.setVisibility(View.VISIBLE);

                Subscription subscription = SubscriptionUtils.getCurrentSubscription(availableSubscriptions);
                // A subscription counts as current only if it has a non-empty name and has not
                // ended; a negative day count falls through to the upgrade state.
                if (subscription != null && subscription.getDaysToEnd() >= 0 && !StringUtils.isNullOrEmpty(subscription.getSubscription())) {
                    String plan = "";
                    String subscriptionName = subscription.getSubscription();
                    // Trial and referral plans are still upgradable, so the Pro button is kept and
                    // widened to fill the row in place of the free button.
                    if (subscriptionName.contains("free_trial_") || subscriptionName.contains("referral")) {
                        // getDaysToEnd() counts whole days after today, so adding 1 includes the
                        // current day: a value of 0 shows "1" with the singular string, and 4
                        // shows "5" with the plural one.
                        int days = subscription.getDaysToEnd() + 1;
                        String remainingStr = days == 1 ? screen.getString(R.string.day_remaining) : screen.getString(R.string.days_remaining);
                        plan = String.valueOf(days) + remainingStr;

                        accountFreeName.setText(screen.getString(R.string.account_, plan));
                        upgradeToProButton.setTextSize(20);
                        upgradeToProButton.setText(R.string.get_elsa_pro);
                        upgradeToProButton.setTextColor(screen.getResources().getColor(R.color.white));
                        upgradeToProButton.setBackgroundResource(R.drawable.selector_button_unlock_pro);
                        freeButton.setVisibility(View.GONE);
                        upgradeToProButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                        freeProButtonLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Each paid plan is matched by a duration fragment together with
                        // "_membership"; a name that matches none of these leaves plan empty and
                        // hides the account label.
                        if (subscriptionName.contains("one_month") && subscriptionName.contains("_membership")) {
                            plan = screen.getString(R.string.account_status_monthly);
                        } else if (subscriptionName.contains("six_months") && subscriptionName.contains("_membership")) {
                            plan = screen.getString(R.string.account_status_six_month);
                        } else if (subscriptionName.contains("one_year") && subscriptionName.contains("_membership")) {
                            plan = screen.getString(R.string.account_status_yearly);
                        } else if (subscriptionName.contains("three_months") && subscriptionName.contains("_membership")) {
                            plan = screen.getString(R.string.account_status_quarterly);
                        } else if (subscriptionName.contains("lifetime_membership")) {
                            plan = screen.getString(R.string.account_status_lifetime);
                        } else if (subscriptionName.contains("_credit")) {
                            int days = subscription.getDaysToEnd() + 1;
                            String remainingStr = days == 1 ? screen.getString(R.string.day_remaining) : screen.getString(R.string.days_remaining);
                            plan = String.valueOf(days) + remainingStr;
                        }

                        accountFreeName.setText(screen.getString(R.string.account_, plan));
                        accountFreeName.setVisibility(!StringUtils.isNullOrEmpty(plan) ? View.VISIBLE : View.GONE);

                        if (!isAdminUser) {
                            freeProButtonLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No active subscription: show the upgrade button
                    if (!isAdminUser) {
                        showProUpgradeState();
                    }
                }
            } else {
                // A logged-in user with no stored subscriptions is treated as free and offered the
                // upgrade.
                if (!isAdminUser) {
                    showProUpgradeState();
                } else {
                    accountFreeName.setVisibility(View.VISIBLE);
                }
            }
        }

        // Listeners are set again on every call so they capture the latest value of
        // isShowCreateAnAccountButton.
        upgradeToProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenTransitionUtils.onUpgradeButtonPress(screen, "Profile Screen", isShowCreateAnAccountButton);
            }
        });

        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowCreateAnAccountButton) {
                    Intent signIntent = new Intent(screen, SignInSignUpScreenActivity.class);
                    signIntent.putExtra("sign.in.screen.key", true);
                    signIntent.putExtra("signin.from.profile.screen.key", true);
                    signIntent.putExtra("is.onboarding.game", false);
                    screen.startActivity(signIntent);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout when logged out.
        logoutButton.setVisibility(isUserLoggedOut ? View.INVISIBLE : View.VISIBLE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is disabled during sign-out, so repeated taps are ignored until the helper
                // enables it again.
                if (!logoutHelper.isUserInputEnabled()) {
                    return;
                }

                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.LOGOUT_BUTTON_PRESS);
                }
                logoutHelper.enableUserInput(false);
                final CustomProgressDialog customProgressDialog
                        = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.signing_out));
                customProgressDialog.show();

                // userProfile is read once in initViews(); this assumes a profile existed there
                // for a logged-in user.
                boolean facebookUser = userProfile.getUserType() == UserProfileType.FACEBOOK_USER;
                logoutHelper.signOut(facebookUser, customProgressDialog);
            }
        });
    }

    /**
     * A folder that is missing or unreadable makes listFiles() return null, which is treated as
     * empty.
     */
    private boolean isDirectoryEmpty(String dir) {
        File directory = new File(dir);
        File[] files = directory.listFiles();
        return files == null || files.length == 0;
    }

    private void loadProfilePicture() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);

        // The fetch status is checked before deciding which picture to show.
        profilePicHandler.checkFetchStatus(preference);

        // No stored profile picture: use the Facebook picture for Facebook users, else the default icon.
        if (isDirectoryEmpty(AppDirectoryPath.PROFILE_PICTURE_PATH)) {
            if (userProfile != null && userProfile.getUserType() == UserProfileType.FACEBOOK_USER) {
                // The cast relies on Facebook-type profiles being stored as FacebookUserProfile.
                FacebookUserProfile fbProfile = (FacebookUserProfile) userProfile;
                String fbPictureUrl = "https://graph.facebook.com/" + fbProfile.getFacebookId() + "/picture?type=large";
                // The Facebook picture URL is passed on so the handler can decide about uploading
                // it.
                profilePicHandler.checkFbProfilePicUploadStatus(preference, fbPictureUrl);

                ViewUtils.setGlideRoundImage(screen, profilePictureView, Uri.parse(fbPictureUrl), R.drawable.profile_default_icon);
            } else {
                profilePictureView.setImageDrawable(screen.getResources().getDrawable(R.drawable.profile_default_icon));
            }
        } else {
            // Load the stored profile picture.
            File profileFolder = new File(AppDirectoryPath.PROFILE_PICTURE_PATH);
            File[] profileArray = profileFolder.listFiles();
            // Only the first file in the folder is used; its order among several files is not
            // defined by listFiles().
            File profilePic = profileArray[0];
            Uri picUri = Uri.parse("file://" + profilePic.getAbsolutePath());
            ViewUtils.setGlideRoundImage(screen, profilePictureView, picUri, R.drawable.profile_default_icon);
        }
    }

    /**
     * Opens this app's page in the system settings, where notification options are reached.
     */
    private static void openAppSettings(Activity screen) {
        if (screen == null) {
            return;
        }

        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + screen.getPackageName()));
        // The settings page opens in its own task, leaves no history entry and is kept out of
        // recents, so returning lands back on this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        screen.startActivity(i);
    }
}
