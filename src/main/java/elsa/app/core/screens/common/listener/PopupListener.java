/*
 * Callback for a popup, told when it is shown and when it is cancelled.
 */
package elsa.app.core.screens.common.listener;

public interface PopupListener {
    void onShow();

    void onCancel();
}
