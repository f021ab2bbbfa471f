package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that uses the regular Open Sans font, with the four-argument defStyleRes constructor
 * included.
 */
public class OpenSansRegularTextView extends TextView {
    public OpenSansRegularTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public OpenSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public OpenSansRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    public OpenSansRegularTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Skipped in the layout editor; every constructor sends its context through here.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getOpenSansRegularTypeface(context));
        }
    }
}
