package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class ShakeReportViewModelFactory(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val fileStorage: ActivityHistoryLogger?,
    private val settingsStore: SettingsStore?,
) : ViewModelProvider.Factory {

    /**
     * Only ActivityHistoryViewModel can be created. Any other class throws, so new view models
     * must be added to this when.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(ActivityHistoryViewModel::class.java) -> {
                ActivityHistoryViewModel(
                    application,
                    shakeReport,
                    fileStorage,
                    settingsStore
                )
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        } as T
    }
}
