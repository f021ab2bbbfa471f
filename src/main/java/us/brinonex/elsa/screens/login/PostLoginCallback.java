package us.brinonex.elsa.screens.login;

import app.core.common.ui.helper.PostLoginListener;

import us.brinonex.elsa.user.UserProfile;

/**
 * Continues to home on both success and failure of the post-login step, so a failure there never
 * blocks navigation.
 */
class PostLoginCallback implements PostLoginListener {

    final LoginCallback loginCallback;
    final UserProfile userProfile;

    PostLoginCallback(LoginCallback loginCallback, UserProfile userProfile) {
        this.loginCallback = loginCallback;
        this.userProfile = userProfile;
    }

    @Override
    public void onSuccess() {
        // Return, if activity has been destroyed
        if (loginCallback.activity.isActivityClosed()) {
            return;
        }
        loginCallback.activity.proceedToHome(userProfile, loginCallback.upgradeToPro);
        // Hidden after navigation starts, not before.
        loginCallback.progressDialog.hide();
    }

    @Override
    public void onFailure() {
        // Return, if activity has been destroyed
        if (loginCallback.activity.isActivityClosed()) {
            return;
        }
        loginCallback.activity.proceedToHome(userProfile, loginCallback.upgradeToPro);
        loginCallback.progressDialog.hide();
    }
}
