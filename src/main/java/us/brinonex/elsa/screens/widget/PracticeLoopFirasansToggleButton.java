/*
 * A FirasansToggleButton with no behaviour of its own, giving the practice loop report's
 * score-mode switch a separate type to use in layouts.
 */
package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The score-mode switch of the practice loop report.
 */
public class PracticeLoopFirasansToggleButton extends FirasansToggleButton {

    public PracticeLoopFirasansToggleButton(Context context) {
        super(context);
    }

    public PracticeLoopFirasansToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
