package us.brinonex.elsa.screens.login;

import us.brinonex.elsa.prefs.Preference;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.helper.UserStateHandler;
import us.brinonex.elsa.retrofit.RetrofitCallback;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.NetworkUtils;

/**
 * Handles the login after sign-up; holds the credentials so a failure dialog can retry the same
 * login.
 */
class LoginCallback extends RetrofitCallback<LoginResult> {

    final EmailRegistrationScreenActivity activity;
    final String email;
    final boolean upgradeToPro;
    final CustomProgressDialog progressDialog;
    final String password;

    LoginCallback(EmailRegistrationScreenActivity activity, String email, boolean upgradeToPro, CustomProgressDialog progressDialog, String password) {
        this.activity = activity;
        this.email = email;
        this.upgradeToPro = upgradeToPro;
        this.progressDialog = progressDialog;
        this.password = password;
    }

    @Override
    public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
        if (response.isSuccessful()) {
            // Extract user profile object and save it in the user session store
            Preference userManager = GlobalContext.get(GlobalContext.PREFS);
            // Without a user manager nothing is saved and the progress dialog stays open.
            if (userManager == null) {
                return;
            }

            LoginResult loginResult = response.body();
            Profile profile = loginResult.getProfile();
            // A missing profile saves an empty user id and is reported as a login failure
            // before the UserProfile is built below.
            UserCacheCleaner.cleanUserCacheData(profile != null ? profile.getUserId() : "", userManager, true);
            // Defaults of -1 and empty match the "not set" markers that sign-up turns into null.
            int selfProf = (profile != null && profile.getSelfProficiency() != null) ? profile.getSelfProficiency() : -1;
            int learningCommitment = (profile != null && profile.getLearningCommitment() != null) ? profile.getLearningCommitment() : -1;
            String learningPurpose = (profile != null && profile.getLearningPurpose() != null) ? profile.getLearningPurpose() : "";

            userManager.setSelfDeclaredProficiencyLevel(Integer.valueOf(selfProf));
            userManager.setLearningCommitment(learningCommitment);
            userManager.setLearningPurpose(learningPurpose);

            if (profile == null) {
                activity.handleLoginFailure(email, password, upgradeToPro, false, progressDialog);
                return;
            }

            UserProfile userProfile = new UserProfile(
                    profile.getUserId(),
                    profile.getUsername(),
                    profile.getNativeLanguage(),
                    profile.getNativeScore(),
                    profile.isFinishOnboard(),
                    profile.isImportedFromParse(),
                    profile.getFreeTrial(),
                    profile.getNativeStrictness(),
                    profile.getAcceptNotifications(),
                    profile.getAcceptEmails(),
                    email,
                    UserProfileType.EMAIL_USER,
                    profile.isReferral(),
                    profile.getReferredBy(),
                    profile.getLocation(),
                    profile.isBootstrap(),
                    profile.getRegistrationDate(),
                    selfProf,
                    learningCommitment,
                    learningPurpose);
            // Store profile to local storage
            userManager.updateUserProfile(userProfile);

            // Save profile to analytics
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).setUserProfile(userProfile);

            // Save auth session to local storage
            userManager.setUserSessionInfo(new UserSessionInfo(
                    true,
                    loginResult.getSessionToken(),
                    loginResult.getRefreshToken(),
                    System.currentTimeMillis()));

            // The launcher counts the user as signed in by the Parse user.
            ParseAccount.logIn(email, password, () ->
                    new UserStateHandler(activity, userManager).fetchUserState(new PostLoginCallback(this, userProfile)));
        } else if ((response.code() != 403) &&
                (response.code() != 429) &&
                (response.code() != 451)) {
            // A 401 or 404 response shows the hint to reset the password
            boolean hint = (response.code() == 401) || (response.code() == 404);
            activity.handleLoginFailure(email, password, upgradeToPro, hint, progressDialog);
        } else {
            progressDialog.hide();
            // Show error dialog
            AlertUtils.showLoginBlockedDialog(
                    activity,
                    activity.getResources().getString(R.string.user_block_message),
                    activity.getResources().getString(R.string.ok),
                    response.body(),
                    response.code(), response.code() == 429);
        }
    }

    @Override
    public void onFailure(Call<LoginResult> call, Throwable t) {
        // Set network error flag to true
        NetworkUtils.setNetworkError(true);
        // Show Login failed error dialog
        activity.handleLoginFailure(email, password, upgradeToPro, false, progressDialog);
    }
}
