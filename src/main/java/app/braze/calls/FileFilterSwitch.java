package app.braze.calls;

import com.braze.Braze;
import com.facebook.internal.instrument.InstrumentUtility;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * One filename filter shared by Braze, Facebook instrumentation and Crashlytics code; the selector
 * decides which predicate judges each directory entry.
 */
public final class FileFilterSwitch implements FilenameFilter {

    public final int selector;

    public FileFilterSwitch(int selector) {
        super();
        this.selector = selector;
    }

    @Override
    public final boolean accept(File directory, String name) {
        // Any selector outside 0 to 5 uses the second Crashlytics predicate.
        switch (selector) {
            case 0: return Braze.Companion.h(directory, name);

            case 1: return InstrumentUtility.b(directory, name);

            case 2: return InstrumentUtility.c(directory, name);

            case 3: return InstrumentUtility.a(directory, name);

            case 4: return ErrorReportHandler.b(directory, name);

            case 5: return CrashlyticsReportPersistence.a(directory, name);

            default: return CrashlyticsReportPersistence.b(directory, name);
        }
    }
}
