/*
 * Keeps the attachment under edit in LiveData; strokes, blurs and the saved JPEG's path are
 * written onto that attachment object.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.view.CanvasElement
import java.io.File
import java.io.FileOutputStream

/**
 * The attachment being marked up: its strokes and blurs, the chosen palette colour, and the edited
 * image written next to the SDK's other drawings.
 */
internal class AttachmentEditorViewModel(application: Application) : AndroidViewModel(application) {

    val attachmentLiveData: MutableLiveData<Attachment?> = MutableLiveData()

    val selectedColorLiveData: MutableLiveData<Int?> = MutableLiveData()

    fun setAttachment(attachment: Attachment?) {
        attachmentLiveData.value = attachment
    }

    /**
     * Stores a palette index, not a colour value.
     */
    fun setSelectedColor(index: Int) {
        selectedColorLiveData.value = index
    }

    fun setDrawingsAndBlurs(drawings: ArrayList<CanvasElement>, blurs: ArrayList<CanvasElement>) {
        // Ignored when no attachment is set; it changes the attachment without posting a new
        // LiveData value, so observers are not notified.
        val attachment = attachmentLiveData.value ?: return
        attachment.drawings = drawings
        attachment.blurs = blurs
    }

    fun saveEditedImage(bitmap: Bitmap) {
        val attachment = attachmentLiveData.value ?: return
        val drawingsDir = AttachmentDirectories(getApplication()).drawingsDir
        // Named by the current time in milliseconds, so two saves in the same millisecond write to
        // the same file.
        val file = File(drawingsDir, "drawing${FileUtils.getCurrentTimeMillis()}.jpeg")
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Set only after the write succeeds; on failure the previous path stays.
            attachment.editingFile = file.absolutePath
        } catch (e: Exception) {
            DebugModeLogger.e("Failed to save edited image.", e)
        }
    }
}
