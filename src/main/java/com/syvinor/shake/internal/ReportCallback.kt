/*
 * Receives how a report send ended: an id on success, or a failure with no detail.
 */
package com.syvinor.shake.internal

interface ReportCallback {
    fun onSuccess(id: String)

    fun onFailure()
}
