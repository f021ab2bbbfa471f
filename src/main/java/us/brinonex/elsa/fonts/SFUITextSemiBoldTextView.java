package us.brinonex.elsa.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with default font style set to SF UI semibold.
 */
public class SFUITextSemiBoldTextView extends AppCompatTextView {
    public SFUITextSemiBoldTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public SFUITextSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public SFUITextSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * Every constructor calls this after super, so the font overrides any typeface set by XML
     * attributes.
     */
    private void applyTypeface(Context context) {
        // Skipped in the layout editor preview, where the font helper may be unable to load
        // assets.
        if (isInEditMode())
            return;

        Typeface typeface = FontHelper.getSemiBoldTypeface(context);
        setTypeface(typeface);
    }
}
