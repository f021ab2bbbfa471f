/*
 * Installs a default uncaught-exception handler that wraps the previous one and works through this
 * reporter. shouldReport stores the throwable when crash reporting is enabled, and the event
 * handler's saveCrash consumes it to build the fatal report, so shouldReport must run first for
 * anything to be saved. The stored crash is the only state passed between the two steps. The
 * companion functions give outside code access to these private members.
 */
package com.syvinor.shake.internal

import android.os.Looper
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.crash.CrashThread
import com.syvinor.shake.report.ReportType
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Catches the app's uncaught exceptions and saves each as a fatal report, with the stacks of all
 * threads, for CrashReportHandler to send on a later start.
 */
internal class CrashReporter(
    private val crashProvider: CrashProvider,
    private val reportBuilder: ShakeReportBuilder,
    private val screenProvider: ScreenProvider,
    private val screenshotTaker: ScreenshotTaker,
    private val touchTracker: TouchTracker,
) {

    fun interface EventHandler {
        fun handle(name: String)
    }

    /**
     * Set by shouldReport and cleared by saveCrash; it holds at most one pending throwable.
     */
    private var crash: Throwable? = null

    private val eventHandler = EventHandler { name -> saveCrash(name) }

    /**
     * The previous default handler is passed into the wrapper rather than dropped.
     */
    fun register() {
        Thread.setDefaultUncaughtExceptionHandler(
            CrashReportingExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler())
        )
    }

    /**
     * A reportable throwable is kept as the crash the event handler saves.
     */
    private fun shouldReport(t: Throwable): Boolean {
        // When reporting is disabled nothing is stored, so a later event handler call saves
        // nothing.
        if (!crashProvider.isEnabled()) {
            return false
        }
        crash = t
        return true
    }

    private fun saveCrash(name: String) {
        val throwable = crash ?: return
        // Cleared before any work starts, so a repeat call for the same crash returns at once.
        crash = null
        touchTracker.onCrash()

        val crashed = Thread.currentThread()
        // The crashed thread goes first, with its full printStackTrace text including causes; the
        // code below relies on it being threads[0].
        val threads = mutableListOf(CrashThread(crashed.name, true, stackTraceOf(throwable)))
        for ((thread, frames) in Thread.getAllStackTraces()) {
            // getAllStackTraces also includes the current thread, which is already in the list.
            if (thread !== crashed) {
                // Each frame becomes a tab-indented "at" line, for example "\tat
                // Foo.bar(Foo.java:12)".
                threads.add(CrashThread(thread.name, false, frames.joinToString("\n") { "\tat $it" }))
            }
        }

        // Crashes of the same exception class share a cluster id, for example
        // java.lang.IllegalStateException.
        val report = reportBuilder
            .setReportType(ReportType.FATAL)
            .setThreads(threads)
            .setClusterId(throwable.javaClass.name)
            .build()
        report.stackTrace = threads[0].stackTrace
        // With name "X" and IllegalStateException("boom"), the title is "X:
        // java.lang.IllegalStateException: boom".
        report.customFields = listOf(CustomField("title", "Title", "$name: $throwable"))

        // The screen can only be drawn from the main thread.
        val activity = screenProvider.activity
        // A crash on a background thread, or one with no current activity, is saved without a
        // screenshot.
        if (activity != null && Looper.myLooper() == Looper.getMainLooper()) {
            report.localScreenshot = screenshotTaker.takeScreenshot(activity)
        }
        crashProvider.saveReport(report)
    }

    private fun stackTraceOf(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    /**
     * Static entry points that reach the private shouldReport and eventHandler of a given
     * reporter.
     */
    companion object {
        @JvmStatic
        fun shouldReport(owner: CrashReporter, t: Throwable): Boolean = owner.shouldReport(t)

        @JvmStatic
        fun getEventHandler(owner: CrashReporter): EventHandler = owner.eventHandler
    }
}
