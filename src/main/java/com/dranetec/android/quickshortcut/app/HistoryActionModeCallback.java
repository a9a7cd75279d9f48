/*
 * Drives the contextual action bar for multi-selection in the history list, reaching
 * HistoryFragment through the long-click listener that created it. Creation inflates the history
 * menu, notifies the host activity when it implements ActionModeListener, and puts the adapter
 * into selection mode. Destruction notifies the activity of the end, clears the selection and
 * nulls the fragment's actionMode. Menu actions route to the fragment: add to favorites, share app
 * info, or open the remove-history confirmation dialog.
 */
package com.dranetec.android.quickshortcut.app;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

class HistoryActionModeCallback implements ActionMode.Callback {
	
	final HistoryItemLongClickListener listener;
	
	HistoryActionModeCallback(HistoryItemLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		TraceLog.log("Action clicked");
		switch(item.getItemId()) {
		case R.id.add_favorite:
			TraceLog.log("Add favorite clicked");
			listener.fragment.addToFavorites();
			break;
		case R.id.share_app_info:
			TraceLog.log("Share app info clicked");
			listener.fragment.shareAppInfo();
			break;
		case R.id.remove_history:
			TraceLog.log("Remove history clicked");
			listener.fragment.showRemoveHistoryDialog();
			break;
		default:
			break;				
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		MenuInflater inflater = actionMode.getMenuInflater();
		inflater.inflate(R.menu.contextual_actitities_history, menu);
		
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
		// A null actionMode is what HistoryItemLongClickListener tests before starting a mode, so
		// this reset lets the next long click open a new one.
		listener.fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

}
