package com.syvinor.shake.internal;

import android.view.MenuItem;

/**
 * One listener type dispatches menu clicks for several fragments; kind chooses which fragment the
 * owner is cast to.
 */
public final class MenuItemClickDispatcher implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final ThemedFragment owner;
    
    public MenuItemClickDispatcher(final ThemedFragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        final int kind = this.kind;
        boolean b = true;
        switch (kind) {
            // Any kind not listed below is treated as HomeFragment, and the cast fails for another
            // owner.
            default: {
                if (!HomeFragment.onMenuItemSelected((HomeFragment)this.owner, menuItem)) {
                    b = false;
                    break;
                }
                break;
            }
            case 3: {
                if (!NewTicketFragment.onCloseMenuItemSelected((NewTicketFragment)this.owner, menuItem)) {
                    b = false;
                    break;
                }
                break;
            }
            case 2: {
                if (!NewChatFragment.onMenuItemSelected((NewChatFragment)this.owner, menuItem)) {
                    b = false;
                    break;
                }
                break;
            }
            case 1: {
                if (!InspectFragment.onMenuItemSelected((InspectFragment)this.owner, menuItem)) {
                    b = false;
                    break;
                }
                break;
            }
            case 0: {
                if (!ChatFragment.onMenuItemSelected((ChatFragment)this.owner, menuItem)) {
                    b = false;
                    break;
                }
                break;
            }
        }
        // Returns whether the fragment handled the click.
        return b;
    }
}
