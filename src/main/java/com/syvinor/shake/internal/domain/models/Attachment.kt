package com.syvinor.shake.internal.domain.models

import com.syvinor.shake.internal.view.CanvasElement
import java.util.ArrayList
import java.util.UUID

data class Attachment(
    var originalFile: String = "",
    var editingFile: String = "",
    var fileName: String = "",
    var fileExt: String = "",
    var mimeType: String = "",
    var drawings: ArrayList<CanvasElement> = arrayListOf(),
    var blurs: ArrayList<CanvasElement> = arrayListOf(),
    val id: String = UUID.randomUUID().toString()
) {
    /**
     * Matches by prefix, so any "image/..." type counts; an empty mimeType makes both this and
     * isVideo false.
     */
    fun isImage() = mimeType.startsWith("image")

    fun isVideo() = mimeType.startsWith("video")

    /**
     * True whenever mimeType is neither image nor video, including when it is empty.
     */
    fun isOther() = !isVideo() && !isImage()
}
