/*
 * Ends the fragment's contextual action mode when the selection becomes empty, so the action bar
 * closes once the last item is deselected. It does nothing if no mode is open.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.adapter.SelectionEmptyListener;
import com.dranetec.android.quickshortcut.util.TraceLog;

class ItemsDeselectedListener implements SelectionEmptyListener {
    final GeneralActivitiesFragment owner;

    ItemsDeselectedListener(GeneralActivitiesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectionEmpty() {
        TraceLog.log("All items deselected");

        if (owner.actionMode != null) {
            owner.actionMode.finish();
        }
    }
}
