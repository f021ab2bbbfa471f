package us.brinonex.elsa.screens.dialogs;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Static helpers for a two-button confirm dialog and a one-button error dialog, both bound to a
 * ScreenBase.
 */
public class GeneralDialogPopup {

    /**
     * Does nothing when the screen is null or closed, so callers may invoke it late without
     * checking.
     */
    private static void showDialog(ScreenBase screen, String title, String content, String negativeStr, String positiveStr, View.OnClickListener negListener, View.OnClickListener posListener) {
        if (screen == null || screen.isActivityClosed()) {
            return;
        }

        final Dialog dialog = new Dialog(screen);
        View dialogView = View.inflate(screen, R.layout.dialog_confirm_layout, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
        Button button1 = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button button2 = (Button) dialogView.findViewById(R.id.btn_ok);

        button1.setText(negativeStr);
        button2.setText(positiveStr);
        tvContent.setText(content);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running the caller's listener, so a listener that opens another
                // dialog does not stack on this one; a null listener just closes.
                dialog.dismiss();
                if (negListener != null) {
                    negListener.onClick(v);
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (posListener != null) {
                    posListener.onClick(v);
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Resolves string resource ids on the screen, so unlike showDialog it needs a non-null screen.
     */
    public static void showConfirmDialog(ScreenBase screen, int title, int content, int negativeStr, int positiveStr, View.OnClickListener negListener, View.OnClickListener posListener) {
        showDialog(screen, screen.getString(title), screen.getString(content), screen.getString(negativeStr), screen.getString(positiveStr), negListener, posListener);
    }

    /**
     * The given view's parent is used only as layout parent for inflation, so its layout params
     * apply; view must be non-null.
     */
    public static void showErrorDialog(final ScreenBase screen, View view, String title, String messageToShow) {
        if (screen == null || screen.isActivityClosed()) {
            return;
        }

        final Dialog dialog = new Dialog(screen, R.style.Password_Dialog_No_Border);
        LayoutInflater layoutInflater = LayoutInflater.from(screen);
        View dialogView = layoutInflater.inflate(R.layout.network_error_dialog_box, (ViewGroup) view.getParent(), false);
        TextView errorTitle = (TextView) dialogView.findViewById(R.id.error_title);
        errorTitle.setText(title);
        TextView errorMessage = (TextView) dialogView.findViewById(R.id.error_message);
        errorMessage.setText(messageToShow);
        TextView okButton = (TextView) dialogView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Centers the window; the no-border style alone does not set gravity.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }
}
