/*
 * A named handler thread; its public handler field is not assigned by this class.
 */
package com.syvinor.shake.internal;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Background thread that runs the delayed upload retries.
 */
public class RetryThread extends HandlerThread {

    public Handler handler;

    public RetryThread(String name) {
        super(name);
    }
}
