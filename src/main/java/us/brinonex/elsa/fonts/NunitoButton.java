package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that uses the Nunito font, set in every constructor so XML and code both get it.
 */
public class NunitoButton extends Button {
    public NunitoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public NunitoButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    public NunitoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Skipped in the layout editor, where loading the font asset through the helper could fail
        // to render.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getNunitoTypeface(context));
        }
    }
}
