package com.dranetec.android.quickshortcut.app;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

/**
 * Action-mode callback for the favorites list; it reaches the fragment through the long-click
 * listener's fragment field.
 */
class FavoritesActionModeCallback implements ActionMode.Callback {
	
	final FavoriteItemLongClickListener fragment;
	
	FavoritesActionModeCallback(FavoriteItemLongClickListener fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		TraceLog.log("Action clicked");
		switch(item.getItemId()) {
		case R.id.share_app_info:
			TraceLog.log("Share app info selected");
			fragment.fragment.addSelectedShortcuts();
			break;
		default:
			break;				
		}
		// Returning false leaves the action mode open after an item is handled; the called
		// fragment code decides whether to finish it.
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		
		MenuInflater inflater = actionMode.getMenuInflater();
		inflater.inflate(R.menu.contextual_actitities_favorites, menu);
		
		// The activity is told only when it implements ActionModeListener; a detached fragment
		// skips the notice.
		if (fragment.fragment.getActivity() != null && fragment.fragment.getActivity() instanceof ActionModeListener) {
			((ActionModeListener) fragment.fragment.getActivity()).onActionModeStart(fragment.fragment);
		}
		
		fragment.fragment.adapter.enableSelectionMode();
		
		return true;

	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (fragment.fragment.getActivity() != null && fragment.fragment.getActivity() instanceof ActionModeListener) {
			((ActionModeListener) fragment.fragment.getActivity()).onActionModeEnd(fragment.fragment);
		}
		
		fragment.fragment.adapter.clearSelection();
		// Clearing the reference lets the next long click start a fresh action mode.
		fragment.fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

}
