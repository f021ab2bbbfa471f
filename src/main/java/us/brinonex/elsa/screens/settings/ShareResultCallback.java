package us.brinonex.elsa.screens.settings;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Receives the result of a Facebook share. Only a successful share closes the owning popup; a
 * cancel or an error leaves it open.
 */
class ShareResultCallback implements FacebookCallback<Sharer.Result> {

    final FacebookShareClickListener outer;

    ShareResultCallback(FacebookShareClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        outer.elsaDialog.cancel();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }
}
