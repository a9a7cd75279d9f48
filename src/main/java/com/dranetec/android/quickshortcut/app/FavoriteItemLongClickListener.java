/*
 * Starts the contextual action mode for the favorites list on a long press, checking the
 * fragment's actionMode field so that at most one mode is open at a time.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.adapter.ItemLongClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class FavoriteItemLongClickListener implements ItemLongClickListener {
    final FavoritesFragment fragment;

    FavoriteItemLongClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(View view, ActivityItem item) {
        TraceLog.log("Favorite item long clicked: " + item);

        if (fragment.actionMode == null) {
            fragment.actionMode = fragment.getSherlockActivity().startActionMode(new FavoritesActionModeCallback(this));
        }

        // Returning false leaves the long press unconsumed, so other handling of the event may
        // still run.
        return false;
    }
}
