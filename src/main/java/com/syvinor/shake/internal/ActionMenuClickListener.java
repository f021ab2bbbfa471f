package com.syvinor.shake.internal;

import android.view.MenuItem;

/**
 * One listener type serves three menus of an ActivityHistoryFragment; kind chooses the handler.
 */
public final class ActionMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final ActivityHistoryFragment owner;

    public ActionMenuClickListener(final ActivityHistoryFragment activityHistoryFragment, final int kind) {
        this.kind = kind;
        this.owner = activityHistoryFragment;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        switch (this.kind) {
            // Kind 0 is the filter menu, kind 1 the chip menu, and any other value the action
            // menu.
            case 0: {
                return ActivityHistoryFragment.onFilterMenuClick(this.owner, menuItem);
            }
            case 1: {
                return ActivityHistoryFragment.onChipMenuClick(this.owner, menuItem);
            }
            default: {
                return ActivityHistoryFragment.onActionMenuClick(this.owner, menuItem);
            }
        }
    }
}
