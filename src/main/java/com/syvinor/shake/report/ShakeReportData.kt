/*
 * Single-method interface a lambda can implement, returning the attached files.
 */
package com.syvinor.shake.report

/**
 * Supplies the files attached to a report.
 */
fun interface ShakeReportData {
    fun attachedFiles(): List<ShakeFile>
}
