/*
 * Wraps Toast and AlertDialog.Builder for the app's messages. Toasts use the global context and
 * silently drop a null message. Every dialog first checks its activity and returns without showing
 * anything when the activity is null or finishing. Most helpers are thin routes to one another:
 * message to OK, retry and custom-list to two-button, login-blocked to user-blocked. Listeners are
 * optional, and a null one just lets the button close the dialog.
 */
package us.brinonex.elsa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import us.brinonex.elsa.global.GlobalContext;

/**
 * Toasts and the app's standard dialogs.
 */
public class AlertUtils {

    /**
     * Used for the two-button dialogs; YesNoCallBack is adapted to it where a yes/no pair is
     * routed through showTwoButtonDialog.
     */
    public interface DialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public interface YesNoCallBack {
        void onYesButtonPress();

        void onNoButtonPress();
    }

    /**
     * Nothing is shown, and nothing is thrown, when the global context isn't available yet or the
     * message is null.
     */
    private static void toast(String message, int length) {
        Context context = GlobalContext.getContext();
        if (context != null && message != null) {
            Toast.makeText(context, message, length).show();
        }
    }

    public static void showToast(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Shown exactly like showToast: a long toast with no separate error styling.
     */
    public static void showErrorToast(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    /**
     * Returned unshown with its message set; the caller shows and dismisses it.
     */
    public static CustomProgressDialog getCustomProgressDialog(Activity activity, String message) {
        CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Building a dialog for a finishing activity would attach it to a window that is going away,
     * so every dialog helper bails out first.
     */
    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * A dialog with one button; the listener, when given, hears the press as positive.
     */
    public static void showOkDialog(Activity activity, String title, String message, final DialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .show();
    }

    public static void showMessageDialog(Activity activity, String title, String message, DialogListener listener) {
        showOkDialog(activity, title, message, listener);
    }

    public static void showTwoButtonDialog(Activity activity, String title, String message, String positiveText,
                                           String negativeText, final DialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                })
                .show();
    }

    public static void showRetryDialog(Activity activity, String title, String message, DialogListener listener) {
        // Checked here because the button texts are read from the activity before
        // showTwoButtonDialog gets to its own check; a finishing activity still passes and is
        // stopped there.
        if (activity == null) {
            return;
        }
        showTwoButtonDialog(activity, title, message, activity.getString(us.brinonex.elsa.R.string.try_again),
                activity.getString(android.R.string.cancel), listener);
    }

    /**
     * A yes/no question about a custom list with its own button texts.
     */
    public static void showCustomListAlertDialogPopup(Activity activity, String title, String message, String yesText,
                                                      String noText, final YesNoCallBack callBack) {
        // A null callback becomes a null listener, so both buttons simply close the dialog;
        // otherwise positive maps to yes and negative to no.
        showTwoButtonDialog(activity, title, message, yesText, noText, callBack == null ? null : new DialogListener() {
            @Override
            public void onPositiveClick() {
                callBack.onYesButtonPress();
            }

            @Override
            public void onNegativeClick() {
                callBack.onNoButtonPress();
            }
        });
    }

    /**
     * An explanation with its icon and title, closed with OK.
     */
    public static void showInitialPopup(android.content.Context context, int iconResId, String title, int descriptionResId) {
        // A dialog needs an activity window, so any other kind of context, such as the application
        // context, shows nothing.
        if (!(context instanceof Activity) || !canShow((Activity) context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setIcon(iconResId)
                .setTitle(title)
                .setMessage(descriptionResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showYesNoDialog(Activity activity, String title, String message, final YesNoCallBack callBack) {
        if (!canShow(activity)) {
            return;
        }
        // Unlike the custom-list popup, the button labels are the platform's yes and no strings,
        // and the dialog can't be cancelled.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onYesButtonPress();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onNoButtonPress();
                        }
                    }
                })
                .show();
    }

    public static void showInfoDialog(Activity activity, int iconResId, String title, int descriptionResId, String topicId) {
        if (!canShow(activity)) {
            return;
        }
        // Same dialog as showInitialPopup, but it takes the activity directly.
        new AlertDialog.Builder(activity)
                .setIcon(iconResId)
                .setTitle(title)
                .setMessage(descriptionResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Tells a user whose account is blocked (or who tried too often) why, with one button.
     */
    public static void showUserBlockedDialog(Activity activity, String message, String buttonText, String email,
                                             boolean tooManyAttempts) {
        if (!canShow(activity)) {
            return;
        }
        // One cancelable button that just closes the dialog; no callback is reported.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    public static void showLoginBlockedDialog(Activity activity, String message, String buttonText, Object responseBody,
                                              int responseCode, boolean tooManyAttempts) {
        // Shows the same one-button dialog as showUserBlockedDialog, keeping the caller's message,
        // button text and attempt flag.
        showUserBlockedDialog(activity, message, buttonText, null, tooManyAttempts);
    }
}
