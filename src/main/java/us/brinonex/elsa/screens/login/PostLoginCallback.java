package us.brinonex.elsa.screens.login;

import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.screens.helper.UserStateHandler;

import us.brinonex.elsa.user.UserProfile;

/**
 * Continues to home on both success and failure of the post-login step, so a failure there never
 * blocks navigation.
 */
class PostLoginCallback implements UserStateHandler.UserStateCallBack {

    final LoginCallback loginCallback;
    final UserProfile userProfile;

    PostLoginCallback(LoginCallback loginCallback, UserProfile userProfile) {
        this.loginCallback = loginCallback;
        this.userProfile = userProfile;
    }

    @Override
    public void onSuccess(UserState userState) {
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
