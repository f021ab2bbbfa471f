package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that uses the bold Open Sans font from FontHelper.
 */
public class OpenSansBoldTextView extends TextView {

    public OpenSansBoldTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public OpenSansBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public OpenSansBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // The layout editor keeps the default font, so font loading does not break the preview.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getOpenSansBoldTypeface(context));
        }
    }
}
