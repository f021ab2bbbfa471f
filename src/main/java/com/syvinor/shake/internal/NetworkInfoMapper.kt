/*
 * Any string that parses as an integer, such as "2", maps to "cellular"; anything else, such as
 * "wifi", maps to null.
 */
package com.syvinor.shake.internal

/**
 * Names the mobile provider of a report's network type: DeviceInfo reports a cellular network by
 * its numeric type and wifi or offline by name, which map to none.
 */
internal class NetworkInfoMapper {
    fun map(networkType: String): String? = networkType.toIntOrNull()?.let { "cellular" }
}
