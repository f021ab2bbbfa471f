package com.syvinor.shake.internal.utils;

import android.content.Context;

import java.io.File;

/**
 * Thin wrapper around Context.getExternalMediaDirs, which may hold null entries for storage that
 * is not mounted.
 */
public abstract class ExternalMediaUtils {
    public static File[] getExternalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
