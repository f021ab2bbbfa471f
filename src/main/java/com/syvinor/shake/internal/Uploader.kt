/*
 * Has a single method, so Kotlin callers can pass a lambda.
 */
package com.syvinor.shake.internal

/**
 * Told on the main thread after each report upload attempt.
 */
fun interface Uploader {
    fun onUploadFinished()
}
