package com.syvinor.shake

/**
 * Describes the platform the SDK is running in; it is copied into every report.
 */
class ShakeInfo(
    val platform: String = "Android",
    val version: String = "",
) {
    /** The SDK's version. */
    fun getVersionName(): String = version
}
