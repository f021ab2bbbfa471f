/*
 * Base for the SDK's list rows: subclasses implement bind, and taps go through ViewUtils.
 */
package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Taken from ServiceLocator when the holder is created; null when no theme loader is
     * available.
     */
    val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader()

    abstract fun bind()

    /** Sets a row's tap, which like every SDK tap ignores a second one within a second. */
    fun setOnClick(view: View, listener: View.OnClickListener) {
        ViewUtils.setClickListener(view, listener)
    }
}
