/*
 * Shows or hides one notice layout and sets its text. setup stores the message and the flag, and
 * refresh applies them against the subscription state as it is at that moment.
 */
package limitedcontent;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;

/**
 * The notice that a free user sees only part of the lessons; hidden for Pro users.
 */
public class LimitedContentHelper {

    private final Activity activity;
    private final View layout;
    private String message = "";
    private boolean enabled;

    public LimitedContentHelper(Activity activity, View layout) {
        this.activity = activity;
        this.layout = layout;
    }

    /**
     * A null message becomes empty and a null flag becomes false, so setup(null, null) hides the
     * notice.
     */
    public void setup(String message, Boolean enabled) {
        this.message = message != null ? message : "";
        this.enabled = enabled != null && enabled;
        refresh();
    }

    /**
     * The subscription is read on every call, so refresh must run again after it may have changed.
     * A missing layout makes this a no-op, and a missing text view still lets the visibility
     * change.
     */
    public void refresh() {
        if (layout == null) {
            return;
        }
        boolean show = enabled && !SubscriptionUtils.isElsaPro();
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView messageView = layout.findViewById(R.id.tv_limited_content);
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
