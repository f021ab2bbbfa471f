package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine body that syncs invocation state, captures report data, then syncs again.
 */
internal class SyncCoroutine(tracker: ShakeReportOpener, includeLogs: Boolean, includeNetwork: Boolean, includeDeviceInfo: Boolean) :
    suspend (CoroutineScope) -> Unit {

    val tracker: ShakeReportOpener = tracker

    val includeLogs: Boolean = includeLogs

    val includeNetwork: Boolean = includeNetwork

    val includeDeviceInfo: Boolean = includeDeviceInfo

    override suspend fun invoke(scope: CoroutineScope) {
        tracker.touchTracker.execute()
        val user = tracker.userRepository.isRegistered()

        // Unregistered users skip both the sync and the capture.
        if (!user) {
            return
        }

        // invokeSync must run on the main thread; its results seed invocationData before capture.
        withContext(Dispatchers.Main) {
            val invocationData = tracker.invocationSyncManager.invokeSync()
            tracker.invocationData.logs = invocationData.logs
            tracker.invocationData.network = invocationData.network
            tracker.invocationData.deviceData = invocationData.deviceData
        }


        val reportData = tracker.reportCreator.captureAndReport(
            includeLogs = includeLogs,
            includeNetwork = includeNetwork,
            includeDeviceInfo = includeDeviceInfo
        )
        // Set data in invocation data
        tracker.invocationData.logs = reportData.logs
        tracker.invocationData.network = reportData.network
        tracker.invocationData.deviceData = reportData.deviceInfo

        // The second sync publishes the updated invocationData; its return value is not used.
        withContext(Dispatchers.Main) {
            tracker.invocationSyncManager.invokeSync()
        }
    }
}
