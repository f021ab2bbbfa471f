package com.syvinor.shake.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * Both views are nullable, so layouts lacking either id bind without crashing and simply skip that
 * part.
 */
internal class FileButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader = ServiceLocator.themeLoader()

    private val attachmentRoot: FrameLayout? =
        itemView.findViewById(R.id.shake_sdk_button_attachment_root)

    private val addFileButton: FrameLayout? =
        itemView.findViewById(R.id.shake_sdk_button_add_file)

    init {
        addFileButton?.background = createBackground()
        // Without a theme the button gets no elevation and, below, a transparent circle.
        addFileButton?.elevation = themeLoader?.elevation ?: 0F
    }

    fun bindClick(onClick: (() -> Unit)?) {
        // The listener is set once per bind and forwards to whatever callback was passed,
        // including none.
        attachmentRoot?.setClickListener { onClick?.invoke() }
    }

    /** What the attachment list calls on each bind. */
    fun bind(onClick: (() -> Unit)?) = bindClick(onClick)

    private fun createBackground(): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(themeLoader?.secondaryBackgroundColor ?: Color.TRANSPARENT)
        }
    }
}
