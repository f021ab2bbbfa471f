package com.syvinor.shake.internal

/**
 * id is a var, so it may be changed after the result has been created.
 */
internal data class ReportUploadResult(
    val successful: Boolean,
    var id: String
) {
    /** Whether the upload succeeded. */
    val isSuccessful: Boolean
        get() = successful
}
