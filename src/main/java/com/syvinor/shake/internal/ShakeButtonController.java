package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeScreen;

/**
 * Listens to the floating button and keeps at most one button instance, created lazily and dropped
 * on removal.
 */
public class ShakeButtonController implements ShakeButtonOwner.ShakeButtonListener {

    private final FeatureFlagProvider state;
    private final ShakeButtonHolder buttonHolder;
    private final ScreenProvider networkMonitor;
    private final ShakeReportOpener bubble;
    private final ScreenRecordingLauncher overlayManager;
    private ShakeButton button;

    public ShakeButtonController(
            FeatureFlagProvider state, ShakeButtonHolder buttonHolder,
            ScreenProvider networkMonitor, ShakeReportOpener bubble,
            ScreenRecordingLauncher overlayManager) {
        this.state = state;
        this.buttonHolder = buttonHolder;
        this.networkMonitor = networkMonitor;
        this.bubble = bubble;
        this.overlayManager = overlayManager;
    }

    @Override
    public void onShakeRequested() {
        // Without a running recording service the report flow cannot start, so permission is
        // requested instead and the button is put back.
        if (!overlayManager.isRecordingServiceRunning()) {
            ShakeGlobals.setDebugMode(true);
            overlayManager.requestInAppRecordingPermission();
            restoreButton();
            return;
        }

        // Arguments must stay in the order captureAndOpen declares them.
        bubble.captureAndOpen(false, true, false);
    }

    @Override
    public void onBubblePressed() {
        DebugModeLogger.log("Bubble pressed");

        if (ShakeGlobals.isChatEnabled()) {
            bubble.captureAndOpen(true, false, false);
            return;
        }

        // The checks run in order; chat wins over the current screen, and only other screens open
        // a new report.
        if (state.getCurrentScreen() == ShakeScreen.HOME) {
            bubble.resetReportState();
            return;
        }

        if (state.getCurrentScreen() == ShakeScreen.CHAT) {
            bubble.reloadReports();
            return;
        }

        boolean attachScreen = state.canAttachScreen();
        bubble.captureAndOpen(attachScreen, state.isVideoEnabled(), true);
    }

    public void refreshButton() {
        // Does nothing when no button exists yet; the listener is cleared while attaching and set
        // again afterwards.
        if (button != null) {
            button.setListener(null);
            attachButton(state.canAttachTop(), state.canAttachBottom(), state.canAttachSide());
            button.setListener(this);
        }
    }

    public void updateButton() {
        boolean canAttachTopLeft = state.canAttachTop();
        boolean canAttachBottomRight = state.canAttachBottom();
        boolean canAttachSide = state.canAttachSide();
        // The button is removed only when no edge allows attaching.
        boolean shouldHide = !canAttachTopLeft && !canAttachBottomRight && !canAttachSide;

        if (shouldHide) {
            removeButton();
        } else {
            attachButton(canAttachTopLeft, canAttachBottomRight, canAttachSide);
        }
    }

    /**
     * Unlike updateButton, an all-false state leaves any existing button as it is.
     */
    public void restoreButton() {
        boolean canAttachTopLeft = state.canAttachTop();
        boolean canAttachBottomRight = state.canAttachBottom();
        boolean canAttachLeftRight = state.canAttachSide();
        boolean shouldHide = !canAttachTopLeft && !canAttachBottomRight && !canAttachLeftRight;

        if (shouldHide) {
            return;
        }

        attachButton(canAttachTopLeft, canAttachBottomRight, canAttachLeftRight);
    }

    public void hideButton() {
        removeButton();
    }

    @Override
    public void moveButton(float x, float y) {
        // Throws if called before a button was created or after it was removed.
        button.move(x, y);
    }

    private void attachButton(boolean canAttachTopLeft, boolean canAttachBottomRight,
                              boolean canAttachLeftRight) {
        // A blocked screen skips attaching entirely, and no button is created.
        if (networkMonitor.isScreenBlocked()) {
            return;
        }

        try {
            ShakeButton button = getButton();

            // An attached button is repositioned; a new one gets this listener only when it can
            // attach somewhere.
            if (button.isAttached()) {
                button.attach(canAttachTopLeft, canAttachBottomRight, canAttachLeftRight);
            } else if (button.canAttach(canAttachTopLeft, canAttachBottomRight,
                    canAttachLeftRight)) {
                button.setListener(this);
            }
        } catch (IllegalStateException e) {
            DebugModeLogger.log("Failed attaching shake button", e);
        }
    }

    private void removeButton() {
        if (button != null) {
            button.remove();
            button = null;
        }
    }

    private ShakeButton getButton() {
        if (button == null) {
            button = buttonHolder.createButton();
        }
        return button;
    }

}
