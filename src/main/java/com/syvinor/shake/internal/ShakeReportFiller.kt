package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ShakeFile

internal class ShakeReportFiller(
    private val touchTracker: TouchTracker,
    private val reportManager: ReportUploadManager
) {

    fun fillReport(shakeReport: ShakeReport, attachments: MutableList<Attachment>?, items: List<ListItem>?) =
        fill(shakeReport, attachments, items)

    /**
     * Fills the report from the attachments and form items, then submits it; every field is set
     * before submitReport so the upload sees the finished report.
     */
    fun fill(
        shakeReport: ShakeReport,
        attachments: MutableList<Attachment>? = mutableListOf(),
        items: List<ListItem>? = null
    ) {
        attachLastTouchEvent(shakeReport)
        shakeReport.customFields = buildCustomFields(items)
        shakeReport.localScreenshot = findScreenshotPath(attachments)
        shakeReport.localVideo = findVideoPath(attachments)
        shakeReport.localFiles.addAll(buildShakeFiles(attachments))
        shakeReport.tags.addAll(collectPickerSelections(items))

        // The second argument is passed as null here.
        reportManager.submitReport(shakeReport, null)
    }

    /**
     * Submits a report that already carries its own attachments, such as a saved crash.
     */
    fun sendReport(shakeReport: ShakeReport) {
        attachLastTouchEvent(shakeReport)
        reportManager.submitReport(shakeReport, null)
    }

    /**
     * Only attachments that are neither the first image nor the first video end up here, since
     * those two go to localScreenshot and localVideo instead.
     */
    private fun buildShakeFiles(attachments: MutableList<Attachment>?): MutableList<ShakeFile> {
        val shakeFiles = mutableListOf<ShakeFile>()
        if (attachments != null) {
            for (attachment in attachments) {
                // Both lookups run again for every attachment, and the match is on editingFile, so
                // any other attachment sharing one of those paths is left out too.
                if (attachment.editingFile != findScreenshotPath(attachments) &&
                    attachment.editingFile != findVideoPath(attachments)
                ) {
                    shakeFiles.add(ShakeFile(attachment.fileName, attachment.editingFile))
                }
            }
        }

        return shakeFiles
    }

    private fun findScreenshotPath(attachments: MutableList<Attachment>?): String? {
        // Only the first image counts as the screenshot; later images fall through to the plain
        // file list.
        return attachments?.find { attachment -> attachment.isImage() }?.editingFile
    }

    /**
     * Each picker contributes the tag of its selected option, and options without a tag add
     * nothing.
     */
    private fun collectPickerSelections(items: List<ListItem>?): List<String> {
        val tags = mutableListOf<String>()

        if (items != null) {
            items.forEach { item ->
                if (item.tag == "picker") {
                    val picker = item as? PickerComponent

                    // selectedIndex is not range-checked, so an index outside the option list
                    // throws rather than skipping the picker.
                    val tag = picker?.items?.get(picker.selectedIndex)?.tag

                    if (tag != null) {
                        tags.add(tag)
                    }
                }
            }
        }

        return tags
    }

    private fun findVideoPath(attachments: MutableList<Attachment>?): String? {
        return attachments?.find { attachment -> attachment.isVideo() }?.editingFile
    }

    /**
     * Items with tags other than email, text_input, title or picker produce no custom field. A
     * failed cast still adds a field whose tag, title and value are all null.
     */
    private fun buildCustomFields(items: List<ListItem>?): MutableList<CustomField> {
        val customFields: MutableList<CustomField> = mutableListOf()

        if (items != null) {
            items.forEach { item ->
                when (item.tag) {
                    "email", "text_input", "title" -> {
                        val input = item as? InputComponent
                        val tag = input?.tag
                        val title = input?.title
                        val value = input?.value

                        customFields.add(
                            CustomField(tag, title, value)
                        )
                    }

                    "picker" -> {
                        val picker = item as? PickerComponent

                        val tag = picker?.tag
                        val title = picker?.title
                        // Pickers store the selected option's key as the field value, while
                        // collectPickerSelections uses the option's tag instead.
                        val selectedValue = picker?.items?.get(picker.selectedIndex)?.key

                        customFields.add(
                            CustomField(tag, title, selectedValue)
                        )
                    }
                }
            }
        }

        return customFields
    }

    /**
     * Crash reports take the touch recorded for the crash, other reports the latest touch. Nothing
     * is added when there is no event or no activity history.
     */
    private fun attachLastTouchEvent(report: ShakeReport) {
        if (report.isCrashReport) {
            val event = touchTracker.lastCrashTouchEvent()
            if (event != null) report.activityHistory?.addTouchEvent(event)
        } else {
            val event = touchTracker.lastTouchEvent()
            if (event != null) report.activityHistory?.addTouchEvent(event)
        }
    }
}
