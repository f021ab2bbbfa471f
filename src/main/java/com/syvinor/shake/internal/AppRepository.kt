package com.syvinor.shake.internal

/**
 * Registration of the host app with the SDK's server.
 */
internal interface AppRepository {
    suspend fun register()

    /** The config refresh's name for register. */
    suspend fun getApp() = register()
}
