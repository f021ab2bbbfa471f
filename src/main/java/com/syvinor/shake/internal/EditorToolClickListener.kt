package com.syvinor.shake.internal

import android.view.View

/**
 * Dispatches a tool button click on the fragment according to id.
 */
internal class EditorToolClickListener(
    private val inkView: TicketMarkFragment, private val id: Int
) : (View) -> Unit {

    companion object {
        const val CANCEL_EDITING_ID = 0
        const val SHOW_PALETTE_ID = 1
        const val DRAW_ID = 2
        const val BLUR_ID = 3
        const val CLEAR_ID = 4
    }

    override fun invoke(v: View) {
        when (id) {
            DRAW_ID -> {
                DebugModeLogger.log("'Draw' pressed")
                inkView.inkView?.setDrawingEnabled(true)
                inkView.updateToolTint(inkView.drawButton)
            }

            BLUR_ID -> {
                DebugModeLogger.log("'Blur' pressed")
                inkView.inkView?.setDrawingEnabled(false)
                inkView.updateToolTint(inkView.blurButton)
            }

            CLEAR_ID -> {
                DebugModeLogger.log("'Clear' pressed")
                inkView.inkView?.clear()
                inkView.blurView?.clear()
            }

            // Cancelling closes editing and then also runs the fade-in step shared with the
            // palette button.
            CANCEL_EDITING_ID -> {
                inkView.onCloseRequested()
                inkView.onFadeInRequested()
            }

            SHOW_PALETTE_ID -> inkView.onFadeInRequested()
            else -> {
                DebugModeLogger.log("'Palette' pressed")
                inkView.paletteButton?.isEnabled = false
                inkView.onSubmitRequested()
            }
        }
    }
}
