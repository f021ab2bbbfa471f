/*
 * Builds a horizontal pair of text views, the first standing for on and the second for off, and
 * lets a tap on either side set the state. The labels default to On and Off and can be replaced
 * from XML attributes. changeState updates the state, repaints both sides through showState and
 * only then tells the listener. It does nothing when the tapped side is already chosen.
 */
package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.fonts.FontUtils;

/**
 * Two-sided switch with an "on" and an "off" label; the chosen side is highlighted and the
 * listener hears each change.
 */
public class FirasansToggleButton extends LinearLayout {

    public interface OnStateChangeListener {
        void onStateChanged(boolean isOn);
    }

    private final TextView onText;
    private final TextView offText;
    /**
     * Starts true, so a freshly built switch shows the on side selected and a tap on that side
     * reports nothing.
     */
    private boolean currentState = true;
    private OnStateChangeListener stateListener;

    public FirasansToggleButton(Context context) {
        this(context, null);
    }

    public FirasansToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        onText = createSide(context);
        offText = createSide(context);
        addView(onText);
        addView(offText);

        String onLabel = "On";
        String offLabel = "Off";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FirasansToggleButton, 0, 0);
            // The styleable's index 1 supplies the on label and index 0 the off label; a missing
            // attribute keeps the default.
            if (a.getString(1) != null) {
                onLabel = a.getString(1);
            }
            if (a.getString(0) != null) {
                offLabel = a.getString(0);
            }
            // Recycling returns the TypedArray to the framework once both strings are read.
            a.recycle();
        }
        onText.setText(onLabel);
        offText.setText(offLabel);

        onText.setOnClickListener(v -> changeState(true));
        offText.setOnClickListener(v -> changeState(false));
        // Paints the initial state without calling any listener.
        showState();
    }

    private TextView createSide(Context context) {
        TextView side = new TextView(context);
        side.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not dp.
        side.setPadding(24, 12, 24, 12);
        // The font loader is skipped in the layout editor's preview, where the side keeps the
        // default typeface.
        if (!isInEditMode()) {
            side.setTypeface(FontUtils.INSTANCE.getFiraSansMediumTypeFace(context));
        }
        return side;
    }

    public boolean getCurrentState() {
        return currentState;
    }

    public void setOnStateChangeListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    private void changeState(boolean on) {
        // Repeated taps on the selected side return here, so the listener hears only real changes.
        if (currentState == on) {
            return;
        }
        currentState = on;
        showState();
        if (stateListener != null) {
            stateListener.onStateChanged(on);
        }
    }

    private void showState() {
        // The selected side gets the filled background with white text, and the other side is
        // transparent with black text.
        onText.setBackgroundColor(currentState ? Color.parseColor("#1E88E5") : Color.TRANSPARENT);
        onText.setTextColor(currentState ? Color.WHITE : Color.BLACK);
        offText.setBackgroundColor(currentState ? Color.TRANSPARENT : Color.parseColor("#1E88E5"));
        offText.setTextColor(currentState ? Color.BLACK : Color.WHITE);
    }
}
