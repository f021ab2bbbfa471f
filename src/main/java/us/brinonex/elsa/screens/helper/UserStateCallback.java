package us.brinonex.elsa.screens.helper;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.content.holder.ContentLoader;

/**
 * Runs after the user state fetch; the fetched state itself is not used here, success only moves
 * on to the global bind.
 */
class UserStateCallback implements UserStateHandler.UserStateCallBack {
    final ContentsCallback contentsCallback;

    UserStateCallback(ContentsCallback contentsCallback) {
        this.contentsCallback = contentsCallback;
    }

    @Override
    public void onSuccess(UserState userState) {
        ContentLoader.bindContentsGlobally(new ContentBindCallback(this));
    }

    @Override
    public void onFailure() {
        // Only this failure carries a readable title and retry message; other failures in the
        // chain send empty strings.
        contentsCallback.callback.onFailure(
                contentsCallback.downloader.screen.getResources().getString(R.string.fetch_user_state_failed),
                contentsCallback.downloader.screen.getResources().getString(R.string.fetch_retry));
    }
}
