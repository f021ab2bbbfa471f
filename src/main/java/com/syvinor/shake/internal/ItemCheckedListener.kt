package com.syvinor.shake.internal

class ItemCheckedListener(val listener: ActivityHistoryFragment) :
    (FilterOption, Boolean) -> Unit {

    override fun invoke(item: FilterOption, checked: Boolean) {
        // Only the option's type is forwarded, not the option itself.
        listener.filterCallback?.onFilterChecked(item.type, checked)
    }
}
