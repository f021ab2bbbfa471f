/*
 * Holds click listeners that view holders attach to their rows; each keeps its holder and a kind
 * number that picks the action.
 */
package com.syvinor.shake.internal

import android.view.View

/**
 * The click actions holders set on their rows, each told apart by its kind.
 */
internal object actions {

    class HolderClickAction(private val holder: BaseViewHolder, private val kind: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            // Any other kind does nothing on click.
            when (kind) {
                // Kind 4 is a notification row: its event's detail opens.
                4 -> (holder as NotificationViewHolder).component.onPressed()
            }
        }
    }
}
