/*
 * Ends the favorites fragment's contextual action mode once the adapter reports that every item
 * was deselected; when no mode is active, only the log entry is written.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.adapter.SelectionEmptyListener;
import com.dranetec.android.quickshortcut.util.TraceLog;

class FavoritesSelectionListener implements SelectionEmptyListener {
	
	final FavoritesFragment fragment;
	
	FavoritesSelectionListener(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSelectionEmpty() {
		TraceLog.log("All items deselected");
		if (fragment.actionMode != null) {
			fragment.actionMode.finish();
		}
	}

}
