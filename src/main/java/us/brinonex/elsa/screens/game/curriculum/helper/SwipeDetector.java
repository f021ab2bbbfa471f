package us.brinonex.elsa.screens.game.curriculum.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Utility class to detect user swipes/drags.
 */
public class SwipeDetector implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private OnSwipeListener listener;

    public SwipeDetector(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    public interface OnSwipeListener {
        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeTop();

        void onSwipeBottom();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Calling performClick keeps the click and accessibility behaviour for views that receive
        // this touch listener.
        view.performClick();
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public void setSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    // Custom gesture listener class (override to detect swipe gesture)
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true from onDown is required, or the detector drops the gesture and onFling
         * never fires.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The dominant axis picks the direction; a swipe needs more than 100 px of travel and 100
         * px/s of velocity on that axis. Example: dx=150, dy=40, vx=300 gives onSwipeRight.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (listener == null) {
                return false;
            }

            boolean result = false;
            // e1 can be null on some platform versions; the catch turns that into an unhandled
            // fling.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            listener.onSwipeRight();
                        } else {
                            listener.onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            listener.onSwipeBottom();
                        } else {
                            listener.onSwipeTop();
                        }
                    }
                }
                // True is returned for any fling that reached here, including one below the
                // thresholds.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
