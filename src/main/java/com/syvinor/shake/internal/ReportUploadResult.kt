package com.syvinor.shake.internal

/**
 * id is a var, so it may be changed after the result has been created.
 */
internal data class ReportUploadResult(
    val successful: Boolean,
    var id: String
) {
    /** The upload tasks read the result as isSuccessful(). */
    val isSuccessful: Boolean
        get() = successful
}
