/*
 * Serializes one report object into a fixed file name inside a given folder, and reads it back
 * with Java object streams. The two calls meet only through that file path, so a report written to
 * a folder can later be read from the returned file. Both calls log and swallow errors instead of
 * throwing.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.ShakeReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps each pending report as a serialized report.object file in its own folder.
 */
public class ReportFileStore {

    private static final String REPORT_FILE_NAME = "report.object";

    /**
     * Creates the folder and any parents first; writing to the same folder again replaces the
     * earlier file. The path is returned whether or not serialization succeeded.
     */
    public File writeReport(ShakeReport report, File reportDir) {
        reportDir.mkdirs();
        File reportFile = new File(reportDir, REPORT_FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(reportFile))) {
            out.writeObject(report);
        } catch (Exception e) {
            DebugModeLogger.e("Failed to save report.", e);
        }
        return reportFile;
    }

    /**
     * Returns null for a null or missing file, and also when the stream cannot be read or holds an
     * object of another class, since the cast failure is caught with the rest.
     */
    public ShakeReport readReport(File reportFile) {
        if (reportFile == null || !reportFile.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(reportFile))) {
            return (ShakeReport) in.readObject();
        } catch (Exception e) {
            DebugModeLogger.e("Failed to read report.", e);
            return null;
        }
    }
}
