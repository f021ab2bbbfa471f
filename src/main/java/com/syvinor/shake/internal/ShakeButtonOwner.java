/*
 * The constructor builds the icon, a pulse animator and the click and touch handling. setMode then
 * makes the view a recording button, a corner report button or an edge tab, which fixes its
 * layout, its click action and whether dragging moves it. Every listener callback is skipped while
 * no listener is set.
 */
package com.syvinor.shake.internal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvinor.shake.R;

/**
 * The floating button's view: a round icon that opens the SDK when tapped and follows the finger
 * when dragged. While a recording runs it pulses, resuming the pulse where the last button left it.
 */
public class ShakeButtonOwner extends FrameLayout {

    public interface ShakeButtonListener {
        void onShakeRequested();

        void onBubblePressed();

        void moveButton(float x, float y);
    }

    /**
     * Shared by every instance, it holds the pulse position in hundredths of a two-second cycle, 0
     * to 199; a play time of 2350 ms gives 35.
     */
    static int animationStep;

    private final ImageView icon;
    private final ValueAnimator animator;
    private final int touchSlop;
    private ShakeButtonListener listener;
    private boolean recording;
    private boolean edge;
    private float downX;
    private float downY;
    private boolean dragging;

    public ShakeButtonOwner(Context context) {
        super(context);
        icon = new ImageView(context);
        addView(icon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Alpha fades from 1 to 0.4 over a second and back, repeating until cancelled.
        animator = ValueAnimator.ofFloat(1f, 0.4f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            icon.setAlpha((float) animation.getAnimatedValue());
            animationStep = (int) ((animation.getCurrentPlayTime() % 2000) / 10);
        });
        animator.addListener(new PlayTimeAnimatorListener(this));
        setClickable(true);
        setOnClickListener(view -> {
            if (listener == null) {
                return;
            }
            if (recording) {
                listener.onShakeRequested();
            } else {
                listener.onBubblePressed();
            }
        });
    }

    public static ValueAnimator getAnimator(ShakeButtonOwner owner) {
        return owner.animator;
    }

    public void setListener(ShakeButtonListener listener) {
        this.listener = listener;
    }

    /**
     * A running recording takes the button over; otherwise it is the report button, docked on
     * the right edge when only the edge invocation is on.
     */
    public void setMode(boolean showReport, boolean showRecording, boolean showEdge) {
        recording = showRecording;
        // For example, (false, false, true) gives an edge tab, while (true, false, true) does not.
        edge = showEdge && !showReport && !showRecording;
        icon.setImageResource(recording
                ? R.drawable.shake_sdk_ic_notification_screen_recording
                : R.drawable.shake_sdk_ic_invoke_report_icon);
        setContentDescription(getResources().getString(recording
                ? R.string.shake_sdk_recording_button
                : R.string.shake_sdk_report_button));
        // Layout params are replaced only once the view already has some, that is, after it was
        // added; before that, the caller passes createLayoutParams itself.
        if (getLayoutParams() != null) {
            setLayoutParams(createLayoutParams());
        }
        // The isStarted check keeps a running pulse from restarting on repeated calls.
        if (recording && !animator.isStarted()) {
            animator.start();
        } else if (!recording) {
            stopAnimation();
        }
    }

    FrameLayout.LayoutParams createLayoutParams() {
        // At a density of 2, the corner button is 112 px square with 32 px side margins and 128 px
        // at the bottom. The edge tab is 24 by 224 px, vertically centred on the right, with no
        // margins.
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (56 * density);
        int margin = (int) (16 * density);
        FrameLayout.LayoutParams params = edge
                ? new FrameLayout.LayoutParams((int) (12 * density), size * 2, Gravity.END | Gravity.CENTER_VERTICAL)
                : new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        if (!edge) {
            params.setMargins(margin, margin, margin, margin * 4);
        }
        return params;
    }

    void stopAnimation() {
        // Cancelling leaves the last faded alpha on the icon, so full opacity is restored by hand.
        animator.cancel();
        icon.setAlpha(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than the touch slop on either axis turns the gesture into a drag for
                // the rest of it, using raw screen coordinates so the view's own movement does not
                // skew the distance.
                if (!dragging && (Math.abs(event.getRawX() - downX) > touchSlop
                        || Math.abs(event.getRawY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging && listener != null && !edge) {
                    listener.moveButton(event.getRawX(), event.getRawY());
                }
                if (dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // The edge tab does not move; a leftward drag longer than the slop counts as a
                    // press instead, e.g. down at 1000 and up at 960 with a slop of 24.
                    if (edge && listener != null && downX - event.getRawX() > touchSlop) {
                        listener.onBubblePressed();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Down and short moves still reach super, so a gesture that never became a drag ends as a
        // normal click, while consumed drag events never do.
        return super.onTouchEvent(event);
    }
}
