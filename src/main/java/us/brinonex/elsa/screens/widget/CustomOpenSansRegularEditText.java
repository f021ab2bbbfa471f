package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import us.brinonex.elsa.fonts.FontHelper;

public class CustomOpenSansRegularEditText extends EditText {
    private BackKeyListener backKeyListener;

    public interface BackKeyListener {
        void onBackKeyPressed();
    }

    public CustomOpenSansRegularEditText(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomOpenSansRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomOpenSansRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Skipped in the layout preview, where the font helper is not run.
        if (!isInEditMode()) {
            setTypeface(FontHelper.getOpenSansRegularTypeface(context));
        }
    }

    public void setListener(BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyListener != null) {
                backKeyListener.onBackKeyPressed();
            }
        }

        // The back key is only observed here: the listener runs on key-up and the event still goes
        // to the default handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
