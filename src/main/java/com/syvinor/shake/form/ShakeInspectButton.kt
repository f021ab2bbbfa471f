package com.syvinor.shake.form

import androidx.annotation.Keep

@Keep
class ShakeInspectButton : ShakeFormComponent(
    type = TYPE
) {
    companion object {
        /**
         * Type string passed to ShakeFormComponent to mark this component.
         */
        const val TYPE : String = "inspect"
    }
}
