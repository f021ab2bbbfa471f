/*
 * Sends every element it is handed to DebugModeLogger.error as text, with no throwable attached.
 */
package com.syvinor.shake.internal;

/**
 * Reports an ink element left pending from an earlier stroke; InkView never expects one.
 */
public final class StrokeHandler {
    private StrokeHandler() {
    }

    public static void handle(Object element) {
        DebugModeLogger.error("Unexpected pending ink element: " + element, null);
    }
}
