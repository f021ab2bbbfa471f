package us.brinonex.elsa.screens.game;

import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import us.brinonex.elsa.R;
import us.brinonex.elsa.config.DeviceConfig;
import us.brinonex.elsa.fonts.FiraSansMediumTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;

public class PopUpHandler {
    private final ScreenBase screen;

    public PopUpHandler(ScreenBase screen) {
        this.screen = screen;
    }

    /**
     * The position code, 0 to 5, selects the tooltip background and the placement rule in
     * computeHintPosition. Any other value leaves the coordinates at (0,0) with the layout's
     * default background.
     */
    public PopupWindow showHintPopup(String hint, View viewReference, int position) {
        View hintPopupView = View.inflate(screen, R.layout.onboard_message_dialog, null);
        RelativeLayout hintPopUp = hintPopupView.findViewById(R.id.layout);
        FiraSansMediumTextView hintText = hintPopupView.findViewById(R.id.text);
        hintText.setText(hint);
        PopupWindow popup = new PopupWindow(hintPopupView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // values are in an array: [0] = X, [1] = Y
        int[] popupXYPosition = new int[2];

        switch (position) {
            case 0:
                hintPopUp.setBackgroundResource(R.drawable.tool_tip);
                popupXYPosition = computeHintPosition(viewReference, 0,
                        screen.getResources().getDrawable(R.drawable.tool_tip).getIntrinsicHeight(),
                        screen.getResources().getDrawable(R.drawable.tool_tip).getIntrinsicWidth());
                break;
            case 1:
                hintPopUp.setBackgroundResource(R.drawable.tool_tip);
                popupXYPosition = computeHintPosition(viewReference, 1,
                        screen.getResources().getDrawable(R.drawable.tool_tip).getIntrinsicHeight(),
                        screen.getResources().getDrawable(R.drawable.tool_tip).getIntrinsicWidth());
                break;
            case 2:
                hintPopUp.setBackgroundResource(R.drawable.tool_tip_left);
                popupXYPosition = computeHintPosition(viewReference, 2,
                        screen.getResources().getDrawable(R.drawable.tool_tip_left).getIntrinsicHeight(),
                        screen.getResources().getDrawable(R.drawable.tool_tip_left).getIntrinsicWidth());
                break;
            case 3:
                hintPopUp.setBackgroundResource(R.drawable.tool_tip_right);
                popupXYPosition = computeHintPosition(viewReference, 3,
                        screen.getResources().getDrawable(R.drawable.tool_tip_right).getIntrinsicHeight(),
                        screen.getResources().getDrawable(R.drawable.tool_tip_right).getIntrinsicWidth());
                break;
            case 4:
                hintPopUp.setBackgroundResource(R.drawable.tool_tip_up_down);
                // Shapes 4 and 5 add 20px of top padding to the text.
                hintText.setPadding(0, 20, 0, 0);
                popupXYPosition = computeHintPosition(viewReference, 4,
                        screen.getResources().getDrawable(R.drawable.tool_tip_up_down).getIntrinsicHeight(),
                        screen.getResources().getDrawable(R.drawable.tool_tip_up_down).getIntrinsicWidth());
                break;
            case 5:
                hintPopUp.setBackgroundResource(R.drawable.tool_tip_updown_left);
                hintText.setPadding(0, 20, 0, 0);
                popupXYPosition = computeHintPosition(viewReference, 5,
                        screen.getResources().getDrawable(R.drawable.tool_tip_updown_left).getIntrinsicHeight(),
                        screen.getResources().getDrawable(R.drawable.tool_tip_updown_left).getIntrinsicWidth());
                break;
        }

        // set the animation style of the popup window
        popup.setAnimationStyle(R.style.hint_popup_anim);
        popup.showAtLocation(hintPopupView, Gravity.NO_GRAVITY, popupXYPosition[0], popupXYPosition[1]);
        return popup;
    }

    public void showLearningModeChangedPopUp(boolean isRegularMode) {
        final DeviceConfig deviceConfig = new DeviceConfig(screen);
        final View popupView = View.inflate(screen, R.layout.learning_mode_switch_dialog_layout, null);
        TextView title = popupView.findViewById(R.id.text);
        String text = isRegularMode ? screen.getResources().getString(R.string.regular_on) :
                screen.getResources().getString(R.string.advanced_on);
        title.setText(text);

        // The popup is 4/5 of the screen width and sits a fifth of the screen height above center.
        // For example, on a 1080x1920 screen it is 864px wide and raised 384px.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                deviceConfig.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setAnimationStyle(R.style.hint_popup_anim);
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!screen.isActivityClosed() && !popupWindow.isShowing()) {
                    int yOffset = deviceConfig.screenHeight / 5;
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -yOffset);
                }
            }
        });
        // Dismisses the popup after 3 seconds. It skips this if the screen has closed or the popup
        // was never shown.
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!screen.isActivityClosed() && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }, 3000);
            }
        });
    }

    public void showRecordGuideLine(final View anchor,int message) {
        final View layout = LayoutInflater.from(this.screen.getApplicationContext()).inflate(R.layout.speak_now_dialog_layout, (ViewGroup) this.screen.getWindow().getDecorView(), false);
        final RelativeLayout recordGuide =  layout.findViewById(R.id.layout);
        final FiraSansMediumTextView textView = layout.findViewById(R.id.text);
        textView.setText(this.screen.getResources().getString(message));
        recordGuide.setBackgroundResource(R.drawable.speak_now_popup_bg);
        this.screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(screen.getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                // The y offset is measured from the bottom: the anchor's y plus 1.25 times its
                // height. For example, y=100 and height=80 give 200.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, (int)(anchor.getY() + ((float)anchor.getHeight() * 1.25f)));
                toast.show();
            }
        });
    }

    public void speakNowPopup(final View anchor, int layout) {
        final View popupView = LayoutInflater.from(this.screen.getApplicationContext())
                .inflate(layout, (ViewGroup) this.screen.getWindow().getDecorView(), false);
        final TextView textView = popupView.findViewById(R.id.text);
        textView.setText(this.screen.getResources().getString(R.string.speak_now));
        this.screen.runOnUiThread(() -> {
            DeviceConfig deviceConfig = new DeviceConfig(screen);
            int[] location = new int[2];  // This will fetch x and y coordinates
            anchor.getLocationOnScreen(location);  // Fetch the top of anchor
            int y = location[1];
            Toast toast = new Toast(screen.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(popupView);
            int yOffset = screen.getResources().getDimensionPixelSize(R.dimen.speak_now_popup_extra_yoffset);
            // A bottom-gravity offset of screenHeight minus the anchor's top places the toast's
            // bottom edge at the anchor's top. The dimen resource then lifts it further.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, (deviceConfig.screenHeight - y) + yOffset);
            toast.show();
        });
    }

    /**
     * Returns screen coordinates for the popup's top-left corner. If the anchor is null or cannot
     * be measured, it returns (0,0).
     */
    private int[] computeHintPosition(View viewReference, int position, int popupHeight, int popupWidth) {
        int[] values = new int[2];
        Rect anchorRect = getViewRect(viewReference);
        if (anchorRect != null) {
            switch (position) {
                case 0:
                    // Centers the popup over the anchor, 15px above it. For example, an anchor
                    // with right=300 and width=100 and a popup width of 60 gives x=220.
                    values[0] = anchorRect.right - (viewReference.getWidth() / 2) - popupWidth / 2;
                    values[1] = anchorRect.top - (15 + popupHeight);
                    break;
                case 1:
                    values[0] = anchorRect.right - (viewReference.getWidth() / 2) - popupWidth / 2;
                    values[1] = anchorRect.top - (5 + popupHeight);
                    break;
                case 2:
                    values[0] = anchorRect.right - (viewReference.getWidth() / 2) - popupWidth / 4;
                    values[1] = anchorRect.top - (popupHeight);
                    break;
                case 3:
                    values[0] = anchorRect.centerX() - (int) ((float) popupWidth * 0.75f);
                    values[1] = anchorRect.top - (popupHeight);
                    break;
                case 4:
                    // Shape 4 is centered across the screen and placed just below the anchor,
                    // whatever the anchor's x position.
                    values[0] = GlobalContext.get(GlobalContext.DEVICE_CONFIG).screenWidth / 2 - popupWidth / 2;
                    values[1] = anchorRect.bottom;
                    break;
                case 5:
                    values[0] = anchorRect.right - (viewReference.getWidth() / 2) - popupWidth / 2;
                    values[1] = anchorRect.top + (popupHeight / 2);
                    break;
            }
        }
        return values;
    }

    private Rect getViewRect(View v) {
        Rect rect = null;
        int[] location = new int[2];
        if (v == null) {
            return null;
        }

        // A NullPointerException from measuring the view is treated as "no rect".
        try {
            v.getLocationOnScreen(location);
        } catch (NullPointerException npe) {
            return rect;
        }

        rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + v.getWidth();
        rect.bottom = location[1] + v.getHeight();
        return rect;
    }
}
