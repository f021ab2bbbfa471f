/*
 * A FirasansToggleButton with no behaviour of its own, giving the sound game's feedback-mode
 * switch a separate type to use in layouts.
 */
package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The feedback-mode switch of the sound game.
 */
public class FeedbackModeToggleButton extends FirasansToggleButton {

    public FeedbackModeToggleButton(Context context) {
        super(context);
    }

    public FeedbackModeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
