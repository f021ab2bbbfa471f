package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that uses the semibold Open Sans font; it has no defStyleRes constructor, unlike the
 * button.
 */
public class OpenSansSemiBoldTextView extends TextView {
    public OpenSansSemiBoldTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public OpenSansSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public OpenSansSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Skipped in edit mode so layout previews work without the font helper.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getOpenSansSemiBoldTypeface(context));
        }
    }
}
