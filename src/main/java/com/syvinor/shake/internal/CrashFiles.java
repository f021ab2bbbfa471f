package com.syvinor.shake.internal;

import android.content.Context;

import java.io.File;

public abstract class CrashFiles {

    public static File getCrashDir(Context context) {
        // mkdir creates only the last level; the files directory is expected to exist.
        File crashDir = new File(context.getFilesDir(), "crashes");
        crashDir.mkdir();

        return crashDir;
    }

    public static File getCrashFile(Context context, String nativeCrashPath) {
        File crashDir = getCrashDir(context);
        String logFileName = buildLogFileName(nativeCrashPath);

        return new File(crashDir, logFileName);
    }

    private static String buildLogFileName(String nativeCrashPath) {
        return "Android-" + nativeCrashPath + "-"
                + ShakeGlobals.getShakeApiKey().substring(0, 3) + "-"
                + DateUtils.currentTimestamp()
                + "-SDK-" + "17.2.2" + ".zip";
    }

}
