package us.brinonex.elsa.log

import android.content.Context

import com.bosphere.filelogger.FL
import com.bosphere.filelogger.FLConfig
import com.bosphere.filelogger.FileFormatter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.ZipUtils

/**
 * Logger to save local logs for debug purpose.
 */
object FileLogger {
    /**
     * Only one archive path exists; every zipFile call overwrites the previous archive.
     */
    private val zipFilePath = AppDirectoryPath.APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/logs.zip"

    fun init(context: Context) {
        try {
            // Level 0 lets every level through to the file. Retention policy 2 and a
            // 1,000,000-byte cap bound total log size on disk.
            val config = FLConfig.Builder(context).
                    minLevel(0).
                    formatter(Formatter(context)).
                    logToFile(true).
                    dir(FileUtils.getLogsDirectory()).
                    retentionPolicy(2).
                    maxTotalSize(1000000L).
                    build()

            // Any failure during setup is swallowed; the log calls below also catch their own
            // exceptions, so logging never crashes the app.
            FL.init(config)
            FL.setEnabled(true)

        } catch (ignored: Exception) {
        }
    }

    /**
     * Checked on every log call, so a remote flag change takes effect without re-running init.
     * When no remote config is registered, the result is false.
     */
    fun isEnabled(): Boolean {
        val remoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
        return remoteConfig?.getBoolean("flag_enable_logging") ?: false
    }

    fun logD(message: String?) {
        if (isEnabled() && !message.isNullOrEmpty()) {
            try {
                FL.d(message)

            } catch (ignored: Exception) {
            }
        }
    }

    fun logE(message: String?, tr: Throwable?) {
        // The two-argument error overload logs nothing when tr is null; use the one-argument
        // overload in that case.
        if (isEnabled() && !message.isNullOrEmpty() && tr != null) {
            try {
                FL.e(message, tr)

            } catch (ignored: Exception) {
            }
        }
    }

    fun logE(message: String?) {
        if (isEnabled() && !message.isNullOrEmpty()) {
            try {
                FL.e(message)

            } catch (ignored: Exception) {
            }
        }
    }

    fun logV(message: String?) {
        if (isEnabled() && !message.isNullOrEmpty()) {
            try {
                FL.v(message)

            } catch (ignored: Exception) {
            }
        }
    }

    fun getZIP_FILE_PATH(): String {
        return zipFilePath
    }

    fun zipFile(): Boolean {
        // The old archive is removed first, so a false result can also mean the previous zip is
        // gone.
        val file = File(zipFilePath)
        if (file.exists()) {
            file.delete()
        }

        val path = FileUtils.getLogsDirectory()
        // Returns false when the log directory is missing or empty, without creating an archive.
        if (path.exists() && path.listFiles().isNotEmpty()) {
            val paths = ArrayList<String>()
            for (f in path.listFiles()) {
                paths.add(f.absolutePath)
            }

            try {
                ZipUtils.zip(paths, zipFilePath)
                return true

            } catch (e: IOException) {
                // Only IOException is caught here; other exceptions from zipping propagate to the
                // caller.
                e.printStackTrace()
                return false
            }

        } else {
            return false
        }
    }

    /**
     * Customize the format for log files.
     */
    internal class Formatter(private val context: Context) : FileFormatter {
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The Date is
         * reused per thread in the same way.
         */
        private val timeFormat = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
            }
        }

        private val fileNameFormat = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat? {
                return SimpleDateFormat("MM-dd-HH:mm", Locale.ENGLISH)
            }
        }

        private val date = object : ThreadLocal<Date>() {
            override fun initialValue(): Date? {
                return Date()
            }
        }

        /**
         * Fields in order: time, pid, tid, level, tag, message.
         */
        private val lineFormat = "%s %d-%d %s/%s: %s"

        /*
           eg. com.example.app-12-30-02:02.log
         */
        override fun formatFileName(timeInMillis: Long): String {
            // These null fallbacks cannot trigger in practice, because initialValue always returns
            // a value.
            val date = this.date.get() ?: return context.packageName + ".log"
            val fileNameFormat = this.fileNameFormat.get() ?: return context.packageName + ".log"
            date.time = timeInMillis
            // For example, package com.example.app at Dec 30 02:02 gives
            // com.example.app-12-30-02:02.log, so all logs from one minute share a file.
            return context.packageName + "-" + fileNameFormat.format(date) + ".log"
        }

        /*
           eg. 12-30 02:02:16.064 30075-30075 logLevel/LOGTag: your log
         */
        override fun formatLine(timeInMillis: Long, level: String?, tag: String?, log: String?): String {
            val pid = android.os.Process.myPid()
            val tid = android.os.Process.myTid()

            val date = this.date.get() ?: return pid.toString() + "-" + tid + " " + level + "/" + tag + ": " + log
            val timeFormat = this.timeFormat.get() ?: return pid.toString() + "-" + tid + " " + level + "/" + tag + ": " + log
            // Mutates the per-thread Date before formatting; date.get() on the next line returns
            // this same updated instance.
            date.time = timeInMillis
            return String.format(Locale.ENGLISH, lineFormat, timeFormat.format(this.date.get()), pid, tid, level, tag, log)
        }
    }

}
