package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.util.ArrayList

internal class ViewModelFactory(
    private val application: Application,
    private val titleRes: Int,
    private val data: ArrayList<ListItem>,
    private val logWriter: ActivityHistoryLogWriter?,
    private val settings: com.syvinor.shake.internal.SettingsStore?,
) : ViewModelProvider.Factory {
    /**
     * The cast is sound because the check above rejects every class that cannot hold a
     * LogExportViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only LogExportViewModel or one of its supertypes can be requested; anything else throws.
        if (!modelClass.isAssignableFrom(LogExportViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return LogExportViewModel(application, titleRes, data, logWriter, settings) as T
    }
}
