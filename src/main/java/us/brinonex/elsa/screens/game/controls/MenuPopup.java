/*
 * Inflates the popup layout on each call to show and drops it below the anchor view; the layout's
 * close button dismisses it.
 */
package us.brinonex.elsa.screens.game.controls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import us.brinonex.elsa.R;

/**
 * Menu popup of the lobby, dropped down from the menu button.
 */
public class MenuPopup {
    private final Activity activity;
    private PopupWindow popupWindow;

    public MenuPopup(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchorView) {
        // No popup is built for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }

        View content = activity.getLayoutInflater().inflate(R.layout.menu_popup, null);
        // The window wraps its content in both directions and is focusable, so it takes input
        // focus while shown. Each call replaces the stored window.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.findViewById(R.id.menu_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(anchorView);
    }
}
