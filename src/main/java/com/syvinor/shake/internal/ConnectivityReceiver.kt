package com.syvinor.shake.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Companion state is shared by every receiver instance, so the last known connection state
         * survives new receivers.
         */
        private var isFirstCheck = true
        private var wasConnected = true
    }

    private val registerAppUseCase: AppConfigRefreshUseCase? = ServiceLocator.getAppConfigRefreshUseCase()
    private val syncScheduler: ReportUploadManager? = ServiceLocator.getReportUploadManager()
    private val pendingTaskRunner: PeriodicTask? = ServiceLocator.getPeriodicTask()

    override fun onReceive(context: Context, intent: Intent) {
        // The first broadcast only records the current state, so a device that starts offline is
        // not seen as reconnecting.
        if (isFirstCheck) {
            isFirstCheck = false
            wasConnected = CrashFileParts.isConnected(context)
        }

        val connectionType = CrashFileParts.getConnectionType(context)
        // Sticky broadcasts replayed at registration are ignored entirely.
        if (!isInitialStickyBroadcast) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                // Uploads start only on a change from offline to online, not on every connected
                // broadcast.
                if (connectionType != 0 && !wasConnected) {
                    wasConnected = true

                    // device regained network connection
                    registerAppUseCase?.execute()
                    syncScheduler?.uploadPendingReports()
                } else if (connectionType == 0) {
                    wasConnected = false
                }
            }

            // Runs for every non-sticky broadcast, whatever its action.
            pendingTaskRunner?.runPending()
        }
    }
}
