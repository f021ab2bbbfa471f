package com.syvinor.shake.internal

internal class ValidationComponent(priority: Int? = null, enabled: Boolean = false, i: Int = -1) :
    ListItem(i, 5, "") {
    var priority: Int? = priority
        private set
    var enabled: Boolean = enabled
        private set

    val messageRes: Int?
        get() = priority
    val isVisible: Boolean
        get() = enabled
    val isValid: Boolean
        get() = !enabled
}
