package com.syvinor.shake.internal

import android.app.Application
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.io.File

internal class LogExportViewModel(
    application: Application,
    private val titleRes: Int,
    private val data: ArrayList<LogItem>,
    private val listener: ActivityHistoryLogExporter?,
    private val settings: SettingsStore?
) : AndroidViewModel(application) {

    internal val itemsState = MutableLiveData<ComponentList>()
    internal val exportState = SingleLiveEvent<File>()
    internal val closeEvent = SingleLiveEvent<Unit>()

    /**
     * The settings load runs in a coroutine, so showItems() can finish before the load does; the
     * list itself does not depend on settings.
     */
    init {
        loadItems()
        showItems()
    }

    private fun loadItems() {
        viewModelScope.launch {
            settings?.load()
        }
    }

    private fun showItems() {
        val items = ComponentList()

        val title = getApplication<Application>().getString(titleRes)
        items.components.add(InfoComponent(title = title))

        // Each log item is followed by a separator, so the list always ends with a separator when
        // data is not empty.
        data.forEach {
            val inputComponent = InputComponent(
                iconId = it.iconId,
                title = it.text,
                borderVisible = false,
                type = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )

            items.components.add(inputComponent)
            items.components.add(SeparatorComponent())
        }

        // setValue must be called on the main thread, so this view model has to be constructed
        // there.
        itemsState.setValue(items)
    }

    internal fun exportLog() {
        val application = getApplication<Application>()
        // The name combines the app name, the sanitized localized title and a timestamp, joined
        // with underscores and ending in .log.
        val fileName =
            "${ViewUtils.getAppName(application)}_${ViewUtils.sanitizeFileName(ViewUtils.getLocalizedString(application, titleRes))}_${DateUtils.currentTimestamp()}.log"
        val file = File(getApplication<Application>().cacheDir, fileName)

        // The exporter is expected to write to this path; with a null listener nothing is written.
        listener?.getLog(ActivityHistoryLogExporter.Params(file.absolutePath, data))

        // The export event fires only if the file exists once getLog returns, so an export done
        // asynchronously or one that fails emits nothing.
        if (file.exists()) {
            exportState.setValue(file)
        }
    }

}
