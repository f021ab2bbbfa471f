/*
 * Stand-in for the Facebook share SDK's ShareButton (com.facebook.android:facebook-share is not
 * served; its ShareDialog is, in facebook-common). A button that holds the content to share and,
 * when tapped, opens the SDK's ShareDialog for it, reporting to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * A plain Button with no text or Facebook styling of its own, unlike the SDK's ShareButton, which
 * gets its share label and look from its Facebook button base class.
 */
public class ShareButton extends Button {
    private ShareContent<?, ?> shareContent;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareButton(Context context) {
        super(context);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShareContent<?, ?> getShareContent() {
        return shareContent;
    }

    public void setShareContent(ShareContent<?, ?> shareContent) {
        this.shareContent = shareContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Activity activity = findActivity(getContext());
        if (activity != null && shareContent != null) {
            ShareDialog dialog = new ShareDialog(activity);
            if (callbackManager != null && callback != null) {
                dialog.registerCallback(callbackManager, callback);
            }
            dialog.show(shareContent);
        }
        return handled;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
