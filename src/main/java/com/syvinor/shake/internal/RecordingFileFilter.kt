/*
 * Accepts only regular files whose names start with "recording" and end in ".mp4", the names
 * RecordingDirectory gives its chunks.
 */
package com.syvinor.shake.internal

import java.io.File
import java.io.FileFilter

/**
 * The recorded chunk files of a recording directory.
 */
internal class RecordingFileFilter : FileFilter {
    override fun accept(file: File): Boolean = file.isFile && file.name.startsWith("recording") && file.name.endsWith(".mp4")
}
