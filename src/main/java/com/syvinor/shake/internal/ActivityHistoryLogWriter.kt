package com.syvinor.shake.internal

import android.content.Context
import android.util.Log
import java.io.File

internal class ActivityHistoryLogWriter(
    private val context: Context,
    private val logWriter: FileTextStore
) : BaseUseCase<ActivityHistoryLogWriter.ActivityHistoryParams?>() {


    data class ActivityHistoryParams(val filePath: String, val data: List<IconText>)

    override fun execute(params: ActivityHistoryParams?) {
        try {
            // A null params falls back to an empty path; File("") then fails in the writer and the
            // failure is only logged below.
            val path: String = params?.filePath ?: ""
            val data: List<IconText> = params?.data ?: emptyList()

            val history = buildHistoryText(data)

            logWriter.writeText(history, File(path))
        } catch (ex: Exception) {
            Log.d("Shake", "Failed to write activity history detail log", ex)
        }
    }

    /**
     * Each entry becomes the resolved icon text, a space and newline, the entry text, then a blank
     * line; an empty list yields "".
     */
    private fun buildHistoryText(data: List<IconText>): String {
        var historyText = ""

        data.forEach {
            val text = ViewUtils.resolveText(context, it.iconRes)
            // A fresh builder is created per entry, so the cost grows with the square of the text
            // size.
            historyText = StringBuilder(historyText)
                .append(text)
                .append(" \n")
                .append(it.text)
                .append("\n\n")
                .toString()
        }

        return historyText
    }
}
