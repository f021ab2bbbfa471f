package us.brinonex.elsa.screens.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import us.brinonex.elsa.fonts.FontUtils;

/**
 * EditText that applies the loaded typeface and reports the back key to an optional listener.
 */
public class CustomFiraSansRegularEditText extends AppCompatEditText {
    private BackKeyListener listener;

    public CustomFiraSansRegularEditText(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        applyFiraSansTypeface(context);
    }

    public CustomFiraSansRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFiraSansTypeface(context);
    }

    public CustomFiraSansRegularEditText(Context context) {
        super(context);
        applyFiraSansTypeface(context);
    }

    private void applyFiraSansTypeface(Context context) {
        // Skips font loading in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        this.setTypeface(FontUtils.INSTANCE.getFiraSansRegularTypeFace(context));
    }

    public void setListener(BackKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires once per press, on key release, before the input method handles back; the event
        // still reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackKeyListener {
        public void onBackKey();
    }
}
