package com.syvinor.shake.internal;

import java.lang.ref.WeakReference;

/**
 * Holds the button and context for ShakeButtonImpl through static accessors.
 */
public class ShakeButtonHolder {

    private WeakReference contextRef;
    private ShakeButtonOwner button;

    public static WeakReference getContextRef(ShakeButtonHolder holder) {
        return holder.contextRef;
    }

    public static ShakeButtonOwner getButton(ShakeButtonHolder holder) {
        return holder.button;
    }

    public static ShakeButtonOwner setButton(ShakeButtonHolder holder, ShakeButtonOwner button) {
        holder.button = button;
        return button;
    }

    public void setContextRef(WeakReference contextRef) {
        this.contextRef = contextRef;
    }

    public ShakeButton createButton() {
        // Each call makes a new button; ShakeButtonController caches it.
        return new ShakeButtonImpl(this);
    }

}
