package com.syvinor.shake.internal

/**
 * id is a var, so it may be changed after the result has been created.
 */
internal data class ReportUploadResult(
    val isSuccessful: Boolean,
    var id: String
)
