package us.brinonex.elsa.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that uses the regular Open Sans font, applied after the super constructor.
 */
public class OpenSansRegularEditText extends EditText {
    public OpenSansRegularEditText(Context context) {
        super(context);
        applyTypeface(context);
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Edit mode is skipped so the layout preview renders without the font asset.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getOpenSansRegularTypeface(context));
        }
    }
}
