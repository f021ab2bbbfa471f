/*
 * Network states with the lowercase string each is reported as.
 */
package com.syvinor.shake.internal.domain.models.deviceinfo

enum class NetworkType(val value: String) {
    OFFLINE("offline"),
    WIFI("wifi"),
}
