/*
 * show inflates a bubble with a fixed message into a focusable popup. It posts the display onto
 * the anchor view's queue, so the bubble appears only after the current layout pass. isShown
 * reports whether that popup is currently showing.
 */
package us.brinonex.elsa.screens.tutorial;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import us.brinonex.elsa.R;

/**
 * Tutorial bubble shown next to a view of the screen; a tap on it closes it.
 */
public class TutorialHelper {
    private final Activity activity;
    private final View anchorView;
    private PopupWindow popupWindow;

    public TutorialHelper(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public void show() {
        // A finishing activity or a missing anchor shows nothing and leaves popupWindow as it was.
        if (activity.isFinishing() || anchorView == null) {
            return;
        }

        TextView bubble = (TextView) activity.getLayoutInflater().inflate(R.layout.tutorial_bubble, null);
        bubble.setText(R.string.tutorial_menu_message);
        popupWindow = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // This is checked again when the posted task runs, because the activity may finish
                // or the anchor leave its window in the meantime. Without a window token the popup
                // cannot be attached.
                if (!activity.isFinishing() && anchorView.getWindowToken() != null) {
                    // The bubble drops below the anchor, aligned to its start edge, with no
                    // offset.
                    popupWindow.showAsDropDown(anchorView, 0, 0, Gravity.START);
                }
            }
        });
    }

    public boolean isShown() {
        // This is false before the first show and after dismissal. It stays false until the posted
        // display has actually run.
        return popupWindow != null && popupWindow.isShowing();
    }
}
