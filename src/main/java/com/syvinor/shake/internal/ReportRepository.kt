/*
 * Builds attachment records for the report in progress. A path that already names a file on the
 * device is used in place, while content behind a Uri is first copied into the attachments folder.
 * Either way, the original and editing paths start out equal, and any failure yields null.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.net.Uri
import com.syvinor.shake.internal.domain.models.Attachment
import java.io.File

/**
 * Turns a captured screenshot, a recording or a picked file into an attachment of the report
 * being written; the editable copy lives in the SDK's attachments directory.
 */
internal class ReportRepository(private val context: Context) {

    private val directories = AttachmentDirectories(context)

    fun createScreenshotAttachment(path: String): Attachment? = createFromPath(path)

    fun createVideoAttachment(path: String): Attachment? = createFromPath(path)

    fun createFileAttachment(uri: Uri): Attachment? {
        // Without a display name or a last path segment there is nothing to name the copy, so null
        // is returned.
        val name = FileUtils.getDisplayName(context, uri) ?: uri.lastPathSegment ?: return null
        // Keeping only the last name part puts the copy directly in the attachments folder, e.g.
        // "docs/a.pdf" becomes "a.pdf"; a file already there under that name is overwritten.
        val target = File(directories.attachmentsDir, File(name).name)
        val copied = try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            DebugModeLogger.e("Failed to copy attachment.", e)
            null
        } ?: return null
        if (copied < 0) return null
        return Attachment(
            originalFile = target.absolutePath,
            editingFile = target.absolutePath,
            fileName = target.name,
            fileExt = FileUtils.getFileExtension(target),
            mimeType = context.contentResolver.getType(uri) ?: FileUtils.getMimeType(target) ?: "",
        )
    }

    private fun createFromPath(path: String): Attachment? {
        if (path.isEmpty() || !FileUtils.fileExists(path)) return null
        val file = File(path)
        return Attachment(
            originalFile = path,
            editingFile = path,
            fileName = file.name,
            fileExt = FileUtils.getFileExtension(file),
            mimeType = FileUtils.getMimeType(file) ?: "",
        )
    }
}
