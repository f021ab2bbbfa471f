package us.brinonex.elsa.screens.helper;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.login.LogoutHelper;

/**
 * Handles the deleted-session check: a deleted session logs the user out, otherwise the user state
 * failure is reported.
 */
class UserStateCheckListener implements UserStateHandler.YesNoCallBack {
    final UserStateFetchListener fetchListener;

    UserStateCheckListener(UserStateFetchListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    @Override
    public void onYes() {
        fetchListener.helper.dismissDialog(fetchListener.dialog);

        // Invalid user session, logout it
        (new LogoutHelper(fetchListener.helper.screen)).forceLogoutOnSessionExpired("User Not Found");
    }

    @Override
    public void onNo() {
        fetchListener.helper.dismissDialog(fetchListener.dialog);

        if (fetchListener.helper.callBack != null) {
            fetchListener.helper.callBack.onFailure(fetchListener.helper.screen.getResources().getString(R.string.fetch_user_state_failed),
                    fetchListener.helper.screen.getResources().getString(R.string.fetch_retry));
        }
    }
}
