package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that uses the Nunito font, applied after each super constructor runs.
 */
public class NunitoEditText extends EditText {
    public NunitoEditText(Context context) {
        super(context);
        applyTypeface(context);
    }

    public NunitoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public NunitoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // The layout editor keeps the default font, so the preview renders without loading the
        // asset.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getNunitoTypeface(context));
        }
    }
}
