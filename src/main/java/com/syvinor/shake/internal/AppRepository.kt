/*
 * getApp has no work of its own; it only calls register.
 */
package com.syvinor.shake.internal

/**
 * Registration of the host app with the SDK's server.
 */
internal interface AppRepository {
    suspend fun register()

    /** Registers the app with the server, as register does. */
    suspend fun getApp() = register()
}
