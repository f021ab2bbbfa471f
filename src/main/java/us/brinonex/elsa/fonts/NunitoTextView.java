package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Final, unlike the other font views, so it cannot be subclassed to change its font.
 */
public final class NunitoTextView extends TextView {
    public NunitoTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public NunitoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public NunitoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Not applied in the layout editor preview.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getNunitoTypeface(context));
        }
    }
}
