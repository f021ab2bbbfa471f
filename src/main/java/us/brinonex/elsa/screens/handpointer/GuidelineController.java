package us.brinonex.elsa.screens.handpointer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts endless back-and-forth translation animations on hand pointer images.
 */
public class GuidelineController {

    /**
     * Both marks are made visible, but only the open mark moves; the close mark stays still.
     */
    public static void doTranslationAnimation(ImageView closeMark, ImageView openMark, TranslationType translationType, float from, float to) {

        closeMark.setVisibility(View.VISIBLE);
        openMark.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator = ObjectAnimator.
                ofFloat(openMark, translationType.getTranslationType(), from, to);
        objectAnimator.setDuration(1000);
        // Reverse repeat makes the view swing from start to end and back, one second each way,
        // while the view is attached to its window.
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        bindToAttachState(openMark, objectAnimator);

    }

    public static void doTranslationAnimation(ImageView mainView, TranslationType translationType, float from, float to) {

        ObjectAnimator objectAnimator = ObjectAnimator.
                ofFloat(mainView, translationType.getTranslationType(), from, to);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        bindToAttachState(mainView, objectAnimator);

    }

    private static void bindToAttachState(View view, final ObjectAnimator animator) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
    }
}
