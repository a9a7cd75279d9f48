/*
 * Contextual action mode for the grouped list. Creating it inflates the menu, notifies an
 * ActionModeListener host and puts the adapter into selection mode. Destroying it notifies the
 * host again, exits selection mode and clears the fragment's actionMode so a later long press can
 * reopen it. The favorite and share menu items call into the fragment, which finishes the mode
 * after acting on a non-empty selection.
 */
package com.dranetec.android.quickshortcut.app;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GroupedActionModeCallback implements ActionMode.Callback {

	final GroupItemLongClickListener owner;

	GroupedActionModeCallback(GroupItemLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		TraceLog.log("Action clicked");
		switch (item.getItemId()) {
			case R.id.add_favorite:
				TraceLog.log("Add favorite clicked");
				this.owner.fragment.addToFavorites();
				break;
			case R.id.share_app_info:
				TraceLog.log("Share app info clicked");
				this.owner.fragment.shareItems();
				break;
		}
		// Returns false even for handled items; closing the mode is left to the fragment methods.
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.contextual_actitities, menu);
		if (this.owner.fragment.getActivity() != null && this.owner.fragment
				.getActivity() instanceof ActionModeListener) {
			((ActionModeListener) this.owner.fragment.getActivity())
					.onActionModeStart(this.owner.fragment);
		}

		this.owner.fragment.adapter.enterSelectionMode();

		// Returning true is what lets the mode be created.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (this.owner.fragment.getActivity() != null && this.owner.fragment
				.getActivity() instanceof ActionModeListener) {
			((ActionModeListener) this.owner.fragment.getActivity())
					.onActionModeEnd(this.owner.fragment);
		}

		this.owner.fragment.adapter.exitSelectionMode();
		// Without this reset, GroupItemLongClickListener would never start another mode.
		this.owner.fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is not changed here, so false is returned.
		return false;
	}
}
