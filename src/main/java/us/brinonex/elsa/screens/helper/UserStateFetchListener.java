package us.brinonex.elsa.screens.helper;

import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.content.holder.ContentLoader;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;

/**
 * Fetches the user state and handles the result
 */
class UserStateFetchListener implements UserStateHandler.UserStateCallBack {
    /**
     * After a user state fetch it binds content, retries failures, or checks whether the session
     * was deleted.
     */
    final ContentDownloadHelper helper;
    final CustomProgressDialog dialog;
    final UserStateHandler handler;
    private int retryCount;

    UserStateFetchListener(ContentDownloadHelper helper, CustomProgressDialog dialog, UserStateHandler handler) {
        this.helper = helper;
        this.dialog = dialog;
        this.handler = handler;
        // It starts at 1, and retries are allowed while the count is below 4, so there are at most
        // three retries.
        this.retryCount = 1;
    }

    @Override
    public void onSuccess(UserState userState) {
        // When the activity has closed, nothing continues, so the dialog and callback are left
        // alone.
        if (!helper.screen.isActivityClosed()) {
            ContentLoader.bindContentsGlobally(new ContentBindListener(this), true);
        }
    }

    @Override
    public void onFailure() {
        if (helper.screen.isActivityClosed()) {
            return;
        }

        // Only retriable errors retry; anything else, or running out of retries, goes to the
        // session check.
        if (RetrofitUtils.isRetriableError() && retryCount < 4) {
            retryCount++;
            handler.fetchUserState(this);
        } else {
            handler.checkSessionDeletedOrNot(new UserStateCheckListener(this));
        }
    }
}
