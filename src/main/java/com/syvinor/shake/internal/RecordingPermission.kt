/*
 * Holds the result code and data returned by the screen capture request.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent

/**
 * The screen capture grant returned to RequestPermissionActivity.
 */
internal class RecordingPermission(private val resultCode: Int, private val data: Intent?) {
    /**
     * Counts as granted only when the result is RESULT_OK and data is also present.
     */
    fun isGranted(): Boolean = resultCode == Activity.RESULT_OK && data != null

    fun getResultCode(): Int = resultCode

    fun getData(): Intent? = data
}
