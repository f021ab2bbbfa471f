/*
 * Three screens of the SDK: HOME, NEW and CHAT.
 */
package com.syvinor.shake

enum class ShakeScreen {
    HOME,
    NEW,
    CHAT
}
