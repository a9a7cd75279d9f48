/*
 * Runs the contextual action bar opened from AppItemLongClickListener and reaches the list
 * fragment through owner.fragment. Creating the mode inflates its menu, notifies the hosting
 * activity if it implements ActionModeListener, and switches the adapter into selection mode.
 * Destroying it notifies the activity again, clears the selection and nulls the fragment's
 * actionMode so that a new mode can start. The menu items add the selection to favorites or share
 * it.
 */
package com.dranetec.android.quickshortcut.app;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GeneralActionModeCallback implements ActionMode.Callback {
    final AppItemLongClickListener owner;

    GeneralActionModeCallback(AppItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        TraceLog.log("Action clicked");

        switch (item.getItemId()) {
            case R.id.add_favorite:
                TraceLog.log("Add favorite clicked");
                owner.fragment.addToFavorites();
                break;

            case R.id.share_app_info:
                TraceLog.log("Share app info clicked");
                owner.fragment.shareItems();
                break;

            default:
                break;
        }

        // Returning false reports the item as not handled even though its action has already run.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.contextual_actitities, menu);

        if (owner.fragment.getActivity() != null && owner.fragment.getActivity() instanceof ActionModeListener) {
            ((ActionModeListener) owner.fragment.getActivity()).onActionModeStart(owner.fragment);
        }

        owner.fragment.adapter.enableSelectionMode();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (owner.fragment.getActivity() != null && owner.fragment.getActivity() instanceof ActionModeListener) {
            ((ActionModeListener) owner.fragment.getActivity()).onActionModeEnd(owner.fragment);
        }

        owner.fragment.adapter.clearSelection();
        owner.fragment.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
