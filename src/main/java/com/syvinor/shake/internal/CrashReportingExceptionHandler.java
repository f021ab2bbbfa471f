package com.syvinor.shake.internal;

/**
 * Reports the crash, then always hands it on to the previous handler so the default crash
 * behaviour still runs.
 */
public final class CrashReportingExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final CrashReporter owner;
    public final Thread.UncaughtExceptionHandler previous;
    
    public CrashReportingExceptionHandler(final CrashReporter owner, final Thread.UncaughtExceptionHandler previous) {
        this.owner = owner;
        this.previous = previous;
    }
    
    @Override
    public final void uncaughtException(final Thread thread, final Throwable t) {
        final CrashReporter owner = this.owner;
        try {
            DebugModeLogger.error("Crash", t);
            if (CrashReporter.shouldReport(owner, t)) {
                CrashReporter.getEventHandler(owner).handle("Crash");
            }
        }
        catch (Exception ex) {}
        final Thread.UncaughtExceptionHandler previous = this.previous;
        // There may be no previous handler; in that case the chain ends here.
        if (previous != null) {
            previous.uncaughtException(thread, t);
        }
    }
}
