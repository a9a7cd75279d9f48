/*
 * Drives the contextual action bar for multi-selection in the favorites list, reaching the
 * fragment through the long-click listener it was built with. Creating the mode inflates the
 * favorites menu, tells the host activity the mode started when it implements ActionModeListener,
 * and switches the adapter into selection mode. Destroying it notifies the activity of the end,
 * clears the selection and nulls the fragment's actionMode. The only menu action handled shares
 * the selected apps' info.
 */
package com.dranetec.android.quickshortcut.app;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

class FavoritesActionModeCallback implements ActionMode.Callback {
	
	final FavoriteItemLongClickListener listener;
	
	FavoritesActionModeCallback(FavoriteItemLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		TraceLog.log("Action clicked");
		switch(item.getItemId()) {
		case R.id.share_app_info:
			TraceLog.log("Share app info selected");
			listener.fragment.shareAppInfo();
			break;
		default:
			break;				
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		
		MenuInflater inflater = actionMode.getMenuInflater();
		inflater.inflate(R.menu.contextual_actitities_favorites, menu);
		
		if (listener.fragment.getActivity() != null && listener.fragment.getActivity() instanceof ActionModeListener) {
			((ActionModeListener) listener.fragment.getActivity()).onActionModeStart(listener.fragment);
		}
		
		listener.fragment.adapter.enableSelectionMode();
		
		return true;

	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (listener.fragment.getActivity() != null && listener.fragment.getActivity() instanceof ActionModeListener) {
			((ActionModeListener) listener.fragment.getActivity()).onActionModeEnd(listener.fragment);
		}
		
		listener.fragment.adapter.clearSelection();
		// Resetting to null marks that no mode is active, which FavoritesSelectionListener checks
		// before it tries to finish one.
		listener.fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

}
