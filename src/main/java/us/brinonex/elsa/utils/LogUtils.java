/*
 * Reports the combined size of the files in the app's log folder as a short label.
 */
package us.brinonex.elsa.utils;

import java.io.File;
import java.util.Locale;

public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Total size of the local log files as "N KB"; "empty" when there are none, "error" when the
     * folder cannot be read.
     */
    public static String getLogFileSize() {
        try {
            File dir = FileUtils.getLogsDirectory();
            // listFiles returns null when the path is not a readable folder; that case is reported
            // as "empty", the same as a folder with no files.
            File[] files = dir != null ? dir.listFiles() : null;
            if (files == null || files.length == 0) {
                return "empty";
            }
            long total = 0L;
            for (File file : files) {
                // Entries are summed as listed, without descending into subfolders.
                total += file.length();
            }
            // Integer division rounds down, so less than 1024 bytes shows as "0 KB".
            return String.format(Locale.US, "%d KB", total / 1024L);
        } catch (Exception e) {
            return "error";
        }
    }
}
