/*
 * Single-method callback with no arguments; a lambda can stand for it.
 */
package com.syvinor.shake.report

fun interface ShakeOpenListener {
    fun onShakeOpen()
}
