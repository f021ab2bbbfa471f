package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that uses the semibold Open Sans font, including the defStyleRes constructor.
 */
public class OpenSansSemiBoldButton extends Button {
    public OpenSansSemiBoldButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    public OpenSansSemiBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public OpenSansSemiBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    public OpenSansSemiBoldButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // The layout editor preview keeps the default font.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getOpenSansSemiBoldTypeface(context));
        }
    }
}
