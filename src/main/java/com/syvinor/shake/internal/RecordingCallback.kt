/*
 * Receives the path of a finished recording, which may be null.
 */
package com.syvinor.shake.internal

fun interface RecordingCallback {
    fun onResult(path: String?)
}
