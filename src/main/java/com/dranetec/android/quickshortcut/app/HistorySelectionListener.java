/*
 * Finishes the history fragment's contextual action mode when the adapter reports the selection
 * became empty, so deselecting the last item closes the action bar.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.adapter.SelectionEmptyListener;
import com.dranetec.android.quickshortcut.util.TraceLog;

class HistorySelectionListener implements SelectionEmptyListener {
	
	final HistoryFragment fragment;
	
	HistorySelectionListener(HistoryFragment fragment) {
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
