package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that uses the light Nunito font; it covers all four TextView constructors, including
 * the defStyleRes one.
 */
public class NunitoLightTextView extends TextView {
    public NunitoLightTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public NunitoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public NunitoLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    public NunitoLightTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Left out in edit mode so the layout preview does not depend on the font helper.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getNunitoLightTypeface(context));
        }
    }
}
