package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader()

    abstract fun bind()
}
