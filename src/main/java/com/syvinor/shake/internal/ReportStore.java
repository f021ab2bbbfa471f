package com.syvinor.shake.internal;

import com.syvinor.shake.report.ShakeReportData;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder shared by every report built in the process.
 */
public abstract class ReportStore {

    private static final Map metadata;
    private static ShakeReportData reportData;

    static {
        metadata = new HashMap<>();
    }

    public static void setReportData(ShakeReportData data) {
        reportData = data;
    }

    public static Map getMetadata() {
        return metadata;
    }

    public static ShakeReportData getReportData() {
        return reportData;
    }

    /**
     * Blank keys are ignored; null values are stored as the text "null" so the key is kept.
     */
    public static void putMetadata(String key, String value) {
        if (BodyTruncator.isBlank(key)) {
            return;
        }

        if (value == null)  {
            value = "null";
        }

        // A repeated key replaces the earlier value.
        metadata.put(key, value);
    }

    public static void clearMetadata() {
        metadata.clear();
    }

}
