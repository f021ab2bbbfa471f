/*
 * Records sign-in and sign-up screen events through the analytics tracker held in GlobalContext,
 * and resolves a lifted finger on a TextView to the clickable span under it, firing that span and
 * then a listener with the span's text.
 */
package common;

import android.app.Activity;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Analytics of the sign-in/sign-up screen and the taps on the links of its terms text.
 */
public class SignInEventHelper {

    public interface SpanClickListener {
        Boolean onSpanClicked(String spanName);
    }

    /**
     * An empty label records the screen being shown in its current mode.
     */
    public void logEvent(String label, String buttonText, boolean signInMode) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        // With no tracker registered, nothing is recorded.
        if (analyticsTracker == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("Screen", signInMode ? "Sign In" : "Sign Up");
        // Every event carries the screen mode; a label adds one entry keyed by the label with the
        // button text as value, so label L and text T give Screen plus L mapped to T.
        if (label != null && !label.isEmpty()) {
            params.put(label, buttonText);
        }
        analyticsTracker.recordEventWithParams(AnalyticsEvent.SIGN_IN_SIGN_UP_SCREEN_ACTION, params, false);
    }

    /**
     * Finds the link under a finger lifted from the text and passes its text to the listener;
     * touches elsewhere are not handled.
     */
    public Boolean handleLinkTouch(TextView textView, MotionEvent event, Activity activity, SpanClickListener listener) {
        if (event.getAction() != MotionEvent.ACTION_UP || !(textView.getText() instanceof Spanned)) {
            return false;
        }

        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }

        // Touch coordinates become layout coordinates: padding is removed and scroll added. A tap
        // at x 120 with 16 px left padding and no scroll lands at 104.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

        Spanned text = (Spanned) textView.getText();
        // A zero-length range returns the spans covering that character; only the first found is
        // used.
        ClickableSpan[] spans = text.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }

        spans[0].onClick(textView);
        // The span fires first; the listener then gets the linked text, and its answer is
        // returned.
        String spanName = text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
        return listener.onSpanClicked(spanName);
    }
}
