package com.syvinor.shake.form

import androidx.annotation.Keep

@Keep
class ShakeAttachments : ShakeFormComponent(
    type = TYPE
) {
    companion object {
        /**
         * Type string passed to ShakeFormComponent to mark this component.
         */
        const val TYPE : String = "attachments"
    }
}
