package com.syvinor.shake.internal

import android.view.View
import kotlin.jvm.internal.Lambda

/**
 * Forwards a click to the holder's remove listener (case 0) or video listener with its adapter position.
 */
class ItemClickListener(
    val owner: VideoAttachmentViewHolder,
    val caseIndex: Int
) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(v: View) {
        when (caseIndex) {
            // The position is read at click time; with no listener set, the click is ignored.
            0 -> owner.removeListener?.invoke(owner.adapterPosition)
            else -> owner.videoListener?.invoke(owner.adapterPosition)
        }
    }
}
