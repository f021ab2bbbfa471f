package com.syvinor.shake.internal

import kotlin.jvm.internal.Lambda

/**
 * Kinds 0 to 2 carry text; every other kind carries a toggle, so value must be a String or Boolean
 * to match.
 */
internal class TextForwardingCallback internal constructor(private val viewModel : NewTicketViewModel,private val component : InputComponent,private val kind: Int,) : Lambda<Unit>(1), Function1<Any , Unit> {

    override fun invoke(value: Any ,) {
        when (kind){
            0,1,2->
                viewModel.onTextChanged(component, value as String)
            else -> viewModel.onToggleChanged(component, value as kotlin.Boolean)
        }
    }

}
