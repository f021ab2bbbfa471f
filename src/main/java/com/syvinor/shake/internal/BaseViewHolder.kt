package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind()
}
