package us.brinonex.elsa.screens.settings;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Click handler for the Facebook share row. It keeps the popup so that a successful share can
 * close it.
 */
class FacebookShareClickListener implements View.OnClickListener {

    final ShareDialog shareDialog;
    final CallbackManager callbackManager;
    final Dialog elsaDialog;

    /**
     * The helper argument is accepted but never stored.
     */
    FacebookShareClickListener(SettingsAndSharingDialogHelper settingsAndSharingDialogHelper, ShareDialog shareDialog, CallbackManager callbackManager, Dialog elsaDialog) {
        this.shareDialog = shareDialog;
        this.callbackManager = callbackManager;
        this.elsaDialog = elsaDialog;
    }

    @Override
    public void onClick(View v) {
        // The callback is registered again on every click, before the share dialog is shown.
        shareDialog.registerCallback(callbackManager, new ShareResultCallback(this));

        // When the share dialog cannot show link content, the click does nothing and the popup
        // stays open.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote("Check out VOXA, an award-winning mobile app to help you speak English like a native "
                            + "speaker! 📲" + "VOXA ")
                    .setContentUrl(Uri.parse("http://www.voxa.example/"))
                    .build();
            shareDialog.show(content);
        }
    }
}
