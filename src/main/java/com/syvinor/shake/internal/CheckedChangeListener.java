package com.syvinor.shake.internal;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function2;

/**
 * Forwards a toggle change, together with its FilterOption and callback, to ToggleListViewHolder.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Function2 listener;
    public final FilterOption owner;
    
    public CheckedChangeListener(final FilterOption owner, final Function2 listener) {
        this.listener = listener;
        this.owner = owner;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        ToggleListViewHolder.onToggleChanged(this.listener, this.owner, compoundButton, b);
    }
}
