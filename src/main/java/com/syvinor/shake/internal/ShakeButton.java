/*
 * Operations on one floating button; the shown implementation creates the view in canAttach and
 * only restyles it in attach.
 */
package com.syvinor.shake.internal;

/**
 * The floating button that ShakeButtonController shows over the host's activity.
 */
public interface ShakeButton {
    boolean isAttached();

    void attach(boolean showReport, boolean showRecording, boolean showEdge);

    boolean canAttach(boolean showReport, boolean showRecording, boolean showEdge);

    void setListener(ShakeButtonOwner.ShakeButtonListener listener);

    void move(float x, float y);

    void remove();
}
